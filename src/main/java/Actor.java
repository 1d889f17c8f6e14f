/*
 * Runs one game object per instance. On each tick, runScript interprets the object's bytecode
 * script from the ScriptRunner shared by its group, steps its animation, fires part children by
 * event, and then moves it with optional tile collision, scroll following and parent attachment.
 * spawn resets an actor's state from the type table in GameState.playField and makes it alive; it
 * also fires the spawn-event parts. Children are made by taking an actor from playField.findFree
 * and calling spawn on it. Positions are kept in sixteenths of a pixel relative to the board
 * centre, and draw converts them back to pixels.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Instances are reused. alive 0 marks an actor as unused, and spawn sets it up again with a new
 * type, position and uid.
 */
final class Actor {
    /**
     * Nonzero while the actor is in use. spawn sets it to 1. Death through scripts, parts or
     * collision, off-screen culling in move and animation kind 3 set it to 0.
     */
    byte alive;
    /**
     * Index into GameState.playField.types, the table that supplies layer, parts, animations,
     * flags and hit points.
     */
    byte typeId;
    int uid;
    /**
     * Index of this actor in its layer's array, taken from playField.freeSlot by the spawner.
     * Children use it with the type's layer to find this actor as their parent.
     */
    byte slot;
    /**
     * Kept in sixteenths of a pixel relative to the board centre: spawn shifts pixel arguments
     * left by 4, and draw divides by 16 and adds half the board size. A pixel x of 5 is stored as
     * 80.
     */
    int[] pos = new int[2];
    /**
     * Movement direction. It indexes RotationTable.rotTable in pairs and is folded into 0..127 by
     * adding 128 whenever it goes negative.
     */
    byte heading;
    /**
     * Aiming direction, folded into 0..127 like heading. It drives kind-5 animation frames and the
     * headings of flag-8 parts.
     */
    byte facing;
    /**
     * Multiplies a rotation table entry, and the product is divided by 16 in move.
     */
    int speed;
    byte animIndex;
    /**
     * Absolute index into the type's sheet frames, kept between frameStart and frameEnd of the
     * current animation by the stepping in runScript.
     */
    byte frame;
    /**
     * Counts ticks up to the animation's frameDelay before the frame changes.
     */
    private byte frameTick;
    /**
     * Set by atAnimEnd and cleared by setAnimation and spawn. While it is set, runScript steps
     * frames backward instead of forward.
     */
    private boolean reverse = false;
    /**
     * Per part, 1 means armed, and only armed parts are fired by updateChildren. spawn arms each
     * part unless its flag 32 is set.
     */
    byte[] triggered = new byte[GameState.partCount];
    /**
     * Per part tick counter for the periodic events 1 and 2. It is reset to 0 whenever the part
     * fires.
     */
    private int[] counters = new int[GameState.partCount];
    /**
     * Starts at the type's value. Below 10 it enables event-2 parts, and draw uses it as the
     * numerator of the health meter.
     */
    byte hitPoints;
    /**
     * 1 makes the actor ride on its parent. runScript subtracts the parent's old position before
     * moving and adds its new position after.
     */
    byte attached;
    /**
     * parentLayer and parentIndex locate the parent in playField.actors. parentId holds the
     * parent's uid from spawn time, so a slot that has since been reused is noticed.
     */
    private byte parentLayer;
    byte parentIndex;
    int parentId;
    /**
     * The parent's position as last sampled. Subtracting it makes pos relative to the parent while
     * movement runs.
     */
    private int[] parentOffset = new int[2];
    /**
     * 1 when type flag 4 is set. It turns on the tile collision path through checkTile in
     * runScript.
     */
    private byte wallCheck;
    /**
     * 1 makes the actor shift with Background scrolling. lastAnchor holds the scroll values seen
     * on the previous tick, so only the change is applied.
     */
    byte followTarget;
    int[] lastAnchor = new int[2];
    /**
     * Selects the ScriptRunner in GameState.loader.scripts that drives this actor.
     */
    private int groupId;
    /**
     * Per-actor block stack for the script interpreter: kind, count and resume address at each
     * level, with top as the innermost open block.
     */
    ScriptStack script = new ScriptStack();
    /**
     * Mirrors movement in move: 1 flips x, 2 flips y and 3 flips both. Opcode 25 folds it into
     * heading and clears it.
     */
    int mode;
    /**
     * Set from the width and height of frame 0 of the type's sheet, and used as culling margins in
     * move.
     */
    private short halfWidth;
    private short halfHeight;
    /**
     * The static fields below are scratch values shared by every actor. Each is assigned before it
     * is read within a call, including after nested spawns that reuse them.
     */
    private static int dirMask = 0;
    private static int hitResultX;
    private static int hitResultY;
    private static int[] savedPos = new int[2];
    private static int childType;
    private static int tileType;
    private static int tileFlags;
    private static int partFlags;
    private static int childLayer;
    private static Actor child;
    private static byte childSlot;
    private static byte childHeading;
    private static int childMode;
    private static int frameKind;
    private static int clampedTileX;
    private static int tileX;
    private static int quadrantX;
    private static int clampedTileY;
    private static int tileY;
    private static int quadrantY;
    private static int partDelay;
    /**
     * Instance scratch naming the parent that is handed to each spawned child.
     */
    private byte childParentLayer;
    private byte childParentSlot;
    private int[] childOffset = new int[2];

    /**
     * A new actor is not alive until spawn is called on it.
     */
    public Actor() {
        this.alive = 0;
    }

    // Looks up the board's tile flags for the quadrant of the tile under this actor.
    private int checkTile() {
        // An actor outside the visible board never collides. The limit is half the board width or
        // height either side of the centre, which is width << 3 in sixteenths of a pixel.
        if (this.pos[0] < -(GameState.board.width << 3) || this.pos[0] >= GameState.board.width << 3) {
            return 0;
        }
        if (this.pos[1] < -(GameState.board.height << 3) || this.pos[1] >= GameState.board.height << 3) {
            return 0;
        }
        // The camera offset divided by 16 is clamped at zero and added into the coordinates below,
        // so tile lookups follow the camera across the map.
        clampedTileX = GameState.board.camera.offset[0] / 16;
        clampedTileY = GameState.board.camera.offset[1] / 16;
        dirMask = 0;
        if (clampedTileX < 0) {
            clampedTileX = 0;
        }
        if (clampedTileY < 0) {
            clampedTileY = 0;
        }
        // tileX and tileY are the actor's screen pixel plus that camera term. For example, pos[1]
        // of 160 on a board 128 high with a camera term of 0 gives (160 + 1024) / 16 = 74.
        tileY = (this.pos[1] + (GameState.board.height << 3) + (clampedTileY << 4)) / 16;
        // The bits within a cell, divided by half a cell, give quadrant 0 or 1 on each axis. With
        // gridSize 16, tileX 37 gives 5 / 8 = 0 and tileY 45 gives 13 / 8 = 1.
        quadrantX = ((tileX = (this.pos[0] + (GameState.board.width << 3) + (clampedTileX << 4)) / 16) & GameState.board.gridSize - 1) / (GameState.board.gridSize / 2);
        quadrantY = (tileY & GameState.board.gridSize - 1) / (GameState.board.gridSize / 2);
        // Quadrant (x, y) becomes bit 1 for (0,0), 2 for (1,0), 4 for (0,1) and 8 for (1,1),
        // tested against the low bits of the tile's flags. The example above gives 4.
        if ((dirMask = quadrantX + (quadrantY << 1)) == 0) {
            dirMask = 1;
        } else if (dirMask == 1) {
            dirMask = 2;
        } else if (dirMask == 2) {
            dirMask = 4;
        } else if (dirMask == 3) {
            dirMask = 8;
        }
        // The cell is found by dividing each coordinate by gridSize, and tileMap is indexed row
        // first.
        tileType = GameState.board.tileMap[tileY / GameState.board.gridSize][tileX / GameState.board.gridSize];
        // A tile without the quadrant bit returns 0, meaning clear. Otherwise flags below 16
        // return 1, which runScript treats as lethal, and flags of 16 or more return 2, which it
        // treats as blocking.
        if (((tileFlags = GameState.board.tileFlags[tileType]) & dirMask) == 0) {
            return 0;
        }
        if (tileFlags < 16) {
            return 1;
        }
        return 2;
    }

    /**
     * Advances pos by one tick of velocity. Axis 0 moves both coordinates, 1 moves only x and 2
     * moves only y; runScript uses 1 and 2 to probe each axis for walls. An actor whose type kind
     * asks for it is then killed once it is past the board edge by a margin.
     */
    private void move(int axis) {
        // Adding 128 to a negative byte keeps heading in 0..127, so heading << 1 and the entry
        // after it index one pair of the table, at most index 255.
        if (this.heading < 0) {
            this.heading += 128;
        }
        if (this.facing < 0) {
            this.facing += 128;
        }
        if (axis == 0) {
            if (this.mode != 1 && this.mode != 3) {
                // Each step is the table entry times speed, divided by 16, subtracted on x for
                // mode 1 or 3 and on y for mode 2 or 3. An entry of 16 with speed 32 moves 32
                // units, which is two pixels.
                this.pos[0] += RotationTable.rotTable[this.heading << 1] * this.speed / 16;
            } else {
                this.pos[0] -= RotationTable.rotTable[this.heading << 1] * this.speed / 16;
            }
            if (this.mode != 2 && this.mode != 3) {
                this.pos[1] += RotationTable.rotTable[(this.heading << 1) + 1] * this.speed / 16;
            } else {
                this.pos[1] -= RotationTable.rotTable[(this.heading << 1) + 1] * this.speed / 16;
            }
            // Culling by type kind: 1 and 2 test both axes, 5 and 6 only x, and 3 and 4 only y.
            // The margin is halfWidth or halfHeight plus 8 for kinds 1, 3 and 5, and plus 12 for
            // kinds 2, 4 and 6. For kind 1 with halfWidth 10 on a board 176 wide, the actor dies
            // once its pixel x is below -106. Other kinds are not culled here.
            if (GameState.playField.types[this.typeId].kind == 1) {
                if (this.pos[0] / 16 + (this.halfWidth + 8) < -GameState.board.width / 2) {
                    this.alive = 0;
                    return;
                }
                if (this.pos[0] / 16 - (this.halfWidth + 8) > GameState.board.width / 2) {
                    this.alive = 0;
                    return;
                }
                if (this.pos[1] / 16 + (this.halfHeight + 8) < -GameState.board.height / 2) {
                    this.alive = 0;
                    return;
                }
                if (this.pos[1] / 16 - (this.halfHeight + 8) > GameState.board.height / 2) {
                    this.alive = 0;
                    return;
                }
            } else if (GameState.playField.types[this.typeId].kind == 2) {
                if (this.pos[0] / 16 + (this.halfWidth + 12) < -GameState.board.width / 2) {
                    this.alive = 0;
                    return;
                }
                if (this.pos[0] / 16 - (this.halfWidth + 12) > GameState.board.width / 2) {
                    this.alive = 0;
                    return;
                }
                if (this.pos[1] / 16 + (this.halfHeight + 12) < -GameState.board.height / 2) {
                    this.alive = 0;
                    return;
                }
                if (this.pos[1] / 16 - (this.halfHeight + 12) > GameState.board.height / 2) {
                    this.alive = 0;
                    return;
                }
            } else if (GameState.playField.types[this.typeId].kind == 5) {
                if (this.pos[0] / 16 + (this.halfWidth + 8) < -GameState.board.width / 2) {
                    this.alive = 0;
                    return;
                }
                if (this.pos[0] / 16 - (this.halfWidth + 8) > GameState.board.width / 2) {
                    this.alive = 0;
                    return;
                }
            } else if (GameState.playField.types[this.typeId].kind == 6) {
                if (this.pos[0] / 16 + (this.halfWidth + 12) < -GameState.board.width / 2) {
                    this.alive = 0;
                    return;
                }
                if (this.pos[0] / 16 - (this.halfWidth + 12) > GameState.board.width / 2) {
                    this.alive = 0;
                    return;
                }
            } else if (GameState.playField.types[this.typeId].kind == 3) {
                if (this.pos[1] / 16 + (this.halfHeight + 8) < -GameState.board.height / 2) {
                    this.alive = 0;
                    return;
                }
                if (this.pos[1] / 16 - (this.halfHeight + 8) > GameState.board.height / 2) {
                    this.alive = 0;
                    return;
                }
            } else if (GameState.playField.types[this.typeId].kind == 4) {
                if (this.pos[1] / 16 + (this.halfHeight + 12) < -GameState.board.height / 2) {
                    this.alive = 0;
                    return;
                }
                if (this.pos[1] / 16 - (this.halfHeight + 12) > GameState.board.height / 2) {
                    this.alive = 0;
                    return;
                }
            }
        } else {
            // Single-axis probe: pos[axis - 1] moves by table entry (heading << 1) + axis - 1,
            // negated when mode equals axis or is 3. Only kinds 1 and 2 are culled on this path,
            // and both use the width bounds.
            if (this.mode != axis && this.mode != 3) {
                this.pos[axis - 1] += RotationTable.rotTable[(this.heading << 1) + (axis - 1)] * this.speed / 16;
            } else {
                this.pos[axis - 1] -= RotationTable.rotTable[(this.heading << 1) + (axis - 1)] * this.speed / 16;
            }
            if (GameState.playField.types[this.typeId].kind == 1) {
                if (this.pos[axis - 1] / 16 + (this.halfWidth + 8) < -GameState.board.width / 2) {
                    this.alive = 0;
                    return;
                }
                if (this.pos[axis - 1] / 16 - (this.halfWidth + 8) > GameState.board.width / 2) {
                    this.alive = 0;
                    return;
                }
            } else if (GameState.playField.types[this.typeId].kind == 2) {
                if (this.pos[axis - 1] / 16 + (this.halfWidth + 12) < -GameState.board.width / 2) {
                    this.alive = 0;
                    return;
                }
                if (this.pos[axis - 1] / 16 - (this.halfWidth + 12) > GameState.board.width / 2) {
                    this.alive = 0;
                }
            }
        }
    }

    /**
     * Spawns the child described by one part straight away, ignoring the part's trigger and delay;
     * opcode 27 uses it. The free actor comes from the layer of the child's type, and nothing
     * happens when findFree returns null.
     */
    public final void spawnEffect(int part) {
        childType = GameState.playField.types[this.typeId].parts[part].typeId;
        childLayer = GameState.playField.types[childType].layer;
        if ((child = GameState.playField.findFree(childLayer)) != null) {
            childSlot = GameState.playField.freeSlot;
            // The heading is the part's offset plus facing under flag 8, otherwise plus heading.
            // Byte addition wraps, and the later folding of negatives gives the sum modulo 128:
            // heading 100 plus offset 50 is stored as -106 and becomes 22.
            childHeading = GameState.playField.types[this.typeId].parts[part].headingOffset;
            if (((partFlags = GameState.playField.types[this.typeId].parts[part].flags) & 8) == 8) {
                childHeading += this.facing;
            } else {
                childHeading += this.heading;
            }
            // Flag 16 replaces that with RotationTable.directionIndex between the first actor of
            // layer 0 and this actor, plus the part's offset.
            if ((partFlags & 16) == 16) {
                childHeading = (byte) (RotationTable.directionIndex(GameState.playField.actors[0][0].pos[0], GameState.playField.actors[0][0].pos[1], this.pos[0], this.pos[1])
                        + GameState.playField.types[this.typeId].parts[part].headingOffset);
            }
            childMode = 0;
            // Flag 64 spawns the child with mode 1, mirrored on x.
            if ((partFlags & 64) == 64) {
                childMode = 1;
            }
            // The child's parent is this actor, or this actor's own parent under flag 4.
            this.childParentLayer = GameState.playField.types[this.typeId].layer;
            this.childParentSlot = this.slot;
            if ((partFlags & 4) == 4) {
                this.childParentLayer = this.parentLayer;
                this.childParentSlot = this.parentIndex;
            }
            // spawn takes pixel coordinates, so pos is divided by 16 before the part's anchor is
            // added. The child's heading and facing both start at the computed value.
            child.spawn(this.pos[0] / 16 + GameState.playField.types[this.typeId].parts[part].anchor[0], this.pos[1] / 16 + GameState.playField.types[this.typeId].parts[part].anchor[1], childHeading, childHeading, GameState.playField.types[this.typeId].parts[part].speed, GameState.playField.types[this.typeId].parts[part].typeId, GameState.playField.types[this.typeId].parts[part].groupId, childMode, this.childParentLayer, this.childParentSlot, childSlot);
        }
    }

    /**
     * Fires every armed part registered for the given event. Events 1 and 2 fire when the part's
     * counter reaches its delay, and every other event fires on each matching call. In this class,
     * event 1 runs every tick, 2 every tick while hitPoints is below 10, 3 just before death, 5 at
     * spawn and 6 every tick as a one-shot.
     */
    public final void updateChildren(int event) {
        for (int i = 0; i < GameState.partCount; ++i) {
            if (GameState.playField.types[this.typeId].parts[i].event == event && this.triggered[i] == 1) {
                partDelay = GameState.playField.types[this.typeId].parts[i].delay;
                // Part flag 2 makes the delay follow difficulty: setting 1 halves it and
                // setting 2 doubles it. For example, a delay of 10 becomes 5 or 20.
                if ((GameState.playField.types[this.typeId].parts[i].flags & 2) == 2) {
                    if (GameState.difficulty == 1) {
                        partDelay = GameState.playField.types[this.typeId].parts[i].delay / 2;
                    } else if (GameState.difficulty == 2) {
                        partDelay = GameState.playField.types[this.typeId].parts[i].delay << 1;
                    }
                }
                // The counter rises on every matching call, so an event-1 part with delay 3 fires
                // on the third, sixth and later ticks. A delay of 0, which arises when difficulty
                // 1 halves a delay of 1, fires on every call.
                ++this.counters[i];
                if (this.counters[i] >= partDelay || event != 1 && event != 2) {
                    this.counters[i] = 0;
                    // Event 6 disarms the part after it fires, so it stays quiet until opcode 12
                    // arms it again.
                    if (event == 6) {
                        this.triggered[i] = 0;
                    }
                    childType = GameState.playField.types[this.typeId].parts[i].typeId;
                    childLayer = GameState.playField.types[childType].layer;
                    if ((child = GameState.playField.findFree(childLayer)) != null) {
                        // The fixed anchor is the default offset, and the rotated case below
                        // replaces it.
                        this.childOffset[0] = GameState.playField.types[this.typeId].parts[i].anchor[0];
                        this.childOffset[1] = GameState.playField.types[this.typeId].parts[i].anchor[1];
                        childSlot = GameState.playField.freeSlot;
                        childHeading = GameState.playField.types[this.typeId].parts[i].headingOffset;
                        if (((partFlags = GameState.playField.types[this.typeId].parts[i].flags) & 8) == 8) {
                            // With flag 8 on a kind-5 animation, the heading is rebuilt from the
                            // frame as frameBase + (frame - frameStart) * frameScale, which undoes
                            // the frame choice in runScript up to rounding: base 0, scale 16 and
                            // the third frame give 32. The anchor then goes through
                            // RotationTable.computeOffset with that heading, and
                            // RotationTable.offset replaces it.
                            if (GameState.playField.types[this.typeId].frameKinds[this.animIndex] == 5) {
                                childHeading += GameState.playField.types[this.typeId].frameBase[this.animIndex] + (this.frame - GameState.playField.types[this.typeId].frameStart[this.animIndex]) * GameState.playField.types[this.typeId].frameScale[this.animIndex];
                                RotationTable.computeOffset(GameState.playField.types[this.typeId].parts[i].anchor[1], childHeading + GameState.playField.types[this.typeId].parts[i].anchor[0]);
                                this.childOffset[0] = RotationTable.offset[0];
                                this.childOffset[1] = RotationTable.offset[1];
                            } else {
                                childHeading += this.facing;
                            }
                        } else {
                            childHeading += this.heading;
                        }
                        // Flags 16, 64 and 4 act as in spawnEffect.
                        if ((partFlags & 16) == 16) {
                            childHeading = (byte) (RotationTable.directionIndex(GameState.playField.actors[0][0].pos[0], GameState.playField.actors[0][0].pos[1], this.pos[0], this.pos[1])
                                    + GameState.playField.types[this.typeId].parts[i].headingOffset);
                        }
                        childMode = 0;
                        if ((partFlags & 64) == 64) {
                            childMode = 1;
                        }
                        this.childParentLayer = GameState.playField.types[this.typeId].layer;
                        this.childParentSlot = this.slot;
                        if ((partFlags & 4) == 4) {
                            this.childParentLayer = this.parentLayer;
                            this.childParentSlot = this.parentIndex;
                        }
                        child.spawn(this.pos[0] / 16 + this.childOffset[0], this.pos[1] / 16 + this.childOffset[1], childHeading, childHeading, GameState.playField.types[this.typeId].parts[i].speed, GameState.playField.types[this.typeId].parts[i].typeId, GameState.playField.types[this.typeId].parts[i].groupId, childMode, this.childParentLayer, this.childParentSlot, childSlot);
                    }
                }
            }
        }
    }

    /**
     * Has a side effect: it starts reverse playback, so runScript steps the frame down once per
     * frameDelay ticks until frameStart. It returns true once the first frame is reached, and
     * returns true at once for kind-1 animations.
     */
    public final boolean atAnimEnd() {
        this.reverse = true;
        frameKind = GameState.playField.types[this.typeId].frameKinds[this.animIndex];
        return this.frame == GameState.playField.types[this.typeId].frameStart[this.animIndex] || frameKind == 1;
    }

    /**
     * Restarts playback at the first frame of the given animation, playing forward with the tick
     * count cleared. Opcode 23 calls it with its operand.
     */
    public final void setAnimation(byte animIndex) {
        this.reverse = false;
        this.animIndex = animIndex;
        this.frameTick = 0;
        this.frame = GameState.playField.types[this.typeId].frameStart[animIndex];
    }

    /**
     * Runs one tick of this actor: script, animation, part events, then movement. The bytecode of
     * opcode and operand pairs lives in the group's ScriptRunner, which is shared by every actor
     * of the group, so runner.owner is pointed at this actor and the resume address comes from
     * this actor's own stack. When that address equals endPos or the runner is not running, the
     * script is skipped but the rest of the tick still runs.
     */
    public final void runScript() {
        ScriptRunner runner = GameState.loader.scripts[this.groupId];
        if (runner.running && this.script.returns[this.script.top] != runner.endPos) {
            runner.waiting = false;
            // pc resumes at the saved address of the innermost open block, which is the start of
            // that block's body.
            int pc = this.script.returns[this.script.top];
            runner.owner = this;
            while (pc != runner.endPos) {
                runner.opcode = runner.code[pc];
                runner.operand = runner.code[pc + 1];
                // Opcodes 0, 1, 2, 3, 4 and 26 open a block and are pushed further down, and 99
                // closes one. Any other opcode is a single action that advances pc by 2, and
                // action opcodes not matched below, such as 22, do nothing.
                if (runner.opcode != 0 && runner.opcode != 1 && runner.opcode != 2 && runner.opcode != 3 && runner.opcode != 4 && runner.opcode != 26) {
                    if (runner.opcode != 99) {
                        if (runner.opcode == 5) {
                            this.facing = (byte) (this.facing + runner.operand);
                        } else if (runner.opcode == 6) {
                            this.facing = (byte) runner.operand;
                        } else if (runner.opcode == 7) {
                            this.heading = (byte) (this.heading + runner.operand);
                        } else if (runner.opcode == 8) {
                            this.heading = (byte) runner.operand;
                        } else if (runner.opcode == 9) {
                            this.speed += runner.operand;
                        } else if (runner.opcode == 10) {
                            this.speed = runner.operand;
                        } else if (runner.opcode == 11) {
                            // Opcode 11 ends the actor: operand 8 removes it silently, and 9 fires
                            // its event-3 parts first. Other operands have no effect here.
                            if (runner.operand == 8) {
                                this.alive = 0;
                            } else if (runner.operand == 9) {
                                this.updateChildren(3);
                                this.alive = 0;
                            } else if (runner.operand != 10 && runner.operand != 4 && runner.operand == 11) {
                            }
                        } else if (runner.opcode == 12) {
                            // Opcodes 12 and 13 set and clear a switch. Operands 5, 6 and 7 are
                            // the GameState booleans that kind-4 blocks wait on, and operands 12
                            // to 16 arm or disarm parts 0 to 4.
                            if (runner.operand == 5) {
                                GameState.targetsDestroyed = true;
                            } else if (runner.operand == 6) {
                                GameState.rocketsFlying = true;
                            } else if (runner.operand == 7) {
                                GameState.vibrationEnabled = true;
                            } else if (runner.operand == 12) {
                                this.triggered[0] = 1;
                            } else if (runner.operand == 13) {
                                this.triggered[1] = 1;
                            } else if (runner.operand == 14) {
                                this.triggered[2] = 1;
                            } else if (runner.operand == 15) {
                                this.triggered[3] = 1;
                            } else if (runner.operand == 16) {
                                this.triggered[4] = 1;
                            }
                        } else if (runner.opcode == 13) {
                            if (runner.operand == 5) {
                                GameState.targetsDestroyed = false;
                            } else if (runner.operand == 6) {
                                GameState.rocketsFlying = false;
                            } else if (runner.operand == 7) {
                                GameState.vibrationEnabled = false;
                            } else if (runner.operand == 12) {
                                this.triggered[0] = 0;
                            } else if (runner.operand == 13) {
                                this.triggered[1] = 0;
                            } else if (runner.operand == 14) {
                                this.triggered[2] = 0;
                            } else if (runner.operand == 15) {
                                this.triggered[3] = 0;
                            } else if (runner.operand == 16) {
                                this.triggered[4] = 0;
                            }
                        } else if (runner.opcode == 14) {
                            // Opcodes 14 to 17 set or add to the position in raw sixteenths of a
                            // pixel, so an operand of 16 is one pixel.
                            this.pos[0] = runner.operand;
                        } else if (runner.opcode == 15) {
                            this.pos[1] = runner.operand;
                        } else if (runner.opcode == 16) {
                            this.pos[0] += runner.operand;
                        } else if (runner.opcode == 17) {
                            this.pos[1] += runner.operand;
                        } else if (runner.opcode == 18) {
                            // Opcode 18 with operand 17 stops scroll following, and with operand 4
                            // it detaches from the parent.
                            if (runner.operand == 17) {
                                this.followTarget = 0;
                            } else if (runner.operand == 4) {
                                this.attached = 0;
                            }
                        } else if (runner.opcode == 19) {
                            if (runner.operand == 17) {
                                // Capturing the current scroll first means the first following
                                // tick adds no jump.
                                this.lastAnchor[0] = Background.scrollX;
                                this.lastAnchor[1] = Background.scrollY;
                                this.followTarget = 1;
                            }
                        } else if (runner.opcode == 20) {
                            // Opcodes 20 and 21 move one pixel per executed instruction toward the
                            // pixel coordinate in the operand, compared as operand << 4. With
                            // operand 10 and pos[0] of 200, pos[0] becomes 184.
                            if (this.pos[0] > runner.operand << 4) {
                                this.pos[0] -= 16;
                            } else if (this.pos[0] < runner.operand << 4) {
                                this.pos[0] += 16;
                            }
                        } else if (runner.opcode == 21) {
                            if (this.pos[1] > runner.operand << 4) {
                                this.pos[1] -= 16;
                            } else if (this.pos[1] < runner.operand << 4) {
                                this.pos[1] += 16;
                            }
                        } else if (runner.opcode == 23) {
                            this.setAnimation((byte) runner.operand);
                        } else if (runner.opcode == 24) {
                            // Opcode 24 turns facing toward the direction from
                            // RotationTable.directionIndex between the first layer-0 actor and
                            // this one. Operand 19 snaps to it; any other operand multiplies the
                            // step from ScriptRunner.turnStep.
                            int direction = RotationTable.directionIndex(GameState.playField.actors[0][0].pos[0], GameState.playField.actors[0][0].pos[1], this.pos[0], this.pos[1]);
                            if (runner.operand == 19) {
                                this.facing = (byte) direction;
                            } else {
                                byte step = ScriptRunner.turnStep(direction, this.facing);
                                this.facing = (byte) (this.facing + step * runner.operand);
                            }
                        } else if (runner.opcode == 25) {
                            // Opcode 25 first clears mirroring by rewriting heading: mode 1
                            // negates it, mode 2 subtracts 64 and then negates, and mode 3
                            // subtracts 64, each result folded into 0..127. Mode 3 with heading 10
                            // gives 74. It then turns heading the way opcode 24 turns facing.
                            if (this.mode == 1) {
                                this.mode = 0;
                                this.heading = (byte) -this.heading;
                                if (this.heading < 0) {
                                    this.heading += 128;
                                }
                            } else if (this.mode == 2) {
                                this.mode = 0;
                                this.heading -= 64;
                                if (this.heading < 0) {
                                    this.heading += 128;
                                }
                                this.heading = (byte) -this.heading;
                                if (this.heading < 0) {
                                    this.heading += 128;
                                }
                            } else if (this.mode == 3) {
                                this.mode = 0;
                                this.heading -= 64;
                                if (this.heading < 0) {
                                    this.heading += 128;
                                }
                            }
                            int direction = RotationTable.directionIndex(GameState.playField.actors[0][0].pos[0], GameState.playField.actors[0][0].pos[1], this.pos[0], this.pos[1]);
                            if (runner.operand == 19) {
                                this.heading = (byte) direction;
                            } else {
                                byte step = ScriptRunner.turnStep(direction, this.heading);
                                this.heading = (byte) (this.heading + step * runner.operand);
                            }
                        } else if (runner.opcode == 27) {
                            // Opcode 27 spawns part operand - 12 at once, so operands 12 to 16
                            // name parts 0 to 4, as in opcodes 12 and 13.
                            this.spawnEffect(runner.operand - 12);
                        }
                        pc += 2;
                        continue;
                    }
                    // Opcode 99 closes the innermost open block.
                    if (this.script.kind[this.script.top] != 0) {
                        // Kind 26 is a counted loop inside one tick. Operand 3 runs the body three
                        // times, with the count going 2, 1, 0 before the block is popped.
                        if (this.script.kind[this.script.top] == 26) {
                            --this.script.count[this.script.top];
                            if (this.script.count[this.script.top] <= 0) {
                                pc += 2;
                                --this.script.top;
                                continue;
                            }
                            pc = this.script.returns[this.script.top];
                            continue;
                        }
                        if (this.script.kind[this.script.top] == 22) {
                            pc += 2;
                            --this.script.top;
                            continue;
                        }
                        // Kind 1 reruns its body once per tick until runner.test passes with the
                        // block's operand, then closes.
                        if (this.script.kind[this.script.top] == 1) {
                            if (runner.test(this.script.count[this.script.top])) {
                                pc += 2;
                                --this.script.top;
                                continue;
                            }
                            break;
                        }
                        // Kind 4 reruns its body once per tick until the flag named by its
                        // operand, 5, 6 or 7, is true. Any other operand keeps it open.
                        if (this.script.kind[this.script.top] == 4) {
                            int flag = this.script.count[this.script.top];
                            if (flag == 5 ? GameState.targetsDestroyed
                                    : flag == 6 ? GameState.rocketsFlying : flag == 7 ? GameState.vibrationEnabled : false) {
                                pc += 2;
                                --this.script.top;
                                continue;
                            }
                            break;
                        }
                        if (this.script.kind[this.script.top] != 2 && this.script.kind[this.script.top] != 3) {
                            continue;
                        }
                        // Kinds 2 and 3 run their body once per tick for operand ticks: operand 3
                        // yields twice and closes on the third tick. Closing sets runner.waiting,
                        // so the script yields again as soon as it opens its next block.
                        --this.script.count[this.script.top];
                        if (this.script.count[this.script.top] <= 0) {
                            pc += 2;
                            --this.script.top;
                            runner.waiting = true;
                            continue;
                        }
                    }
                    break;
                }
                // Opening a block pushes its kind, its operand and the address after the opener.
                // The body runs at once unless waiting was set by an earlier close this tick; then
                // the script pauses with the new block ready for the next tick.
                pc += 2;
                ++this.script.top;
                this.script.kind[this.script.top] = runner.opcode;
                this.script.count[this.script.top] = runner.operand;
                this.script.returns[this.script.top] = pc;
                if (runner.waiting) {
                    break;
                }
            }
        }

        // Script byte arithmetic can leave negative angles, so they are folded back into 0..127
        // before they index tables.
        if (this.heading < 0) {
            this.heading += 128;
        }
        if (this.facing < 0) {
            this.facing += 128;
        }

        // Kinds 1, 2 and 3 advance one frame every frameDelay ticks, and past frameEnd they loop
        // to frameStart (1), hold on the last frame (2) or kill the actor (3). Kind 5 picks the
        // frame from facing, and other kinds leave it unchanged. Reverse playback overrides every
        // kind.
        frameKind = GameState.playField.types[this.typeId].frameKinds[this.animIndex];
        if (!this.reverse) {
            if (frameKind != 1 && frameKind != 2 && frameKind != 3) {
                if (frameKind == 5) {
                    byte base = GameState.playField.types[this.typeId].frameBase[this.animIndex];
                    byte scale = GameState.playField.types[this.typeId].frameScale[this.animIndex];
                    this.frame = GameState.playField.types[this.typeId].frameStart[this.animIndex];
                    int angle;
                    // Kind 5 maps facing to frameStart + ((facing - base) mod 128) / scale,
                    // clamped to the animation's range. Base 0, scale 16 and facing 40 give
                    // frameStart + 2.
                    if ((angle = this.facing - base) < 0) {
                        angle += 128;
                    }
                    if (angle >= 128) {
                        angle -= 128;
                    }
                    this.frame += angle / scale;
                    if (this.frame > GameState.playField.types[this.typeId].frameEnd[this.animIndex]) {
                        this.frame = GameState.playField.types[this.typeId].frameEnd[this.animIndex];
                    }
                    if (this.frame < GameState.playField.types[this.typeId].frameStart[this.animIndex]) {
                        this.frame = GameState.playField.types[this.typeId].frameStart[this.animIndex];
                    }
                }
            } else {
                ++this.frameTick;
                if (this.frameTick >= GameState.playField.types[this.typeId].frameDelay[this.animIndex]) {
                    this.frameTick = 0;
                    ++this.frame;
                    if (this.frame > GameState.playField.types[this.typeId].frameEnd[this.animIndex]) {
                        this.frame = GameState.playField.types[this.typeId].frameStart[this.animIndex];
                        if (frameKind == 3) {
                            this.alive = 0;
                        } else if (frameKind == 2) {
                            this.frame = GameState.playField.types[this.typeId].frameEnd[this.animIndex];
                        }
                    }
                }
            }
        } else {
            // Reverse playback steps down every frameDelay ticks and stops at frameStart.
            ++this.frameTick;
            if (this.frameTick >= GameState.playField.types[this.typeId].frameDelay[this.animIndex]) {
                this.frameTick = 0;
                --this.frame;
                if (this.frame <= GameState.playField.types[this.typeId].frameStart[this.animIndex]) {
                    this.frame = GameState.playField.types[this.typeId].frameStart[this.animIndex];
                }
            }
        }

        // Part events run after the animation, so flag-8 parts on kind-5 animations read this
        // tick's frame.
        this.updateChildren(1);
        if (this.hitPoints < 10) {
            this.updateChildren(2);
        }
        this.updateChildren(6);

        // An attached actor becomes relative to its parent by subtracting the parent position
        // sampled last tick. If the parent slot now holds another uid or a dead actor, the child
        // fires event 3 and dies instead.
        if (this.attached == 1) {
            if (GameState.playField.actors[this.parentLayer][this.parentIndex].uid == this.parentId && GameState.playField.actors[this.parentLayer][this.parentIndex].alive != 0) {
                this.pos[0] -= this.parentOffset[0];
                this.pos[1] -= this.parentOffset[1];
            } else {
                this.updateChildren(3);
                this.attached = 0;
                this.alive = 0;
            }
        }

        // savedPos is where an axis falls back to when its probe ends in a blocking tile.
        savedPos[0] = this.pos[0];
        savedPos[1] = this.pos[1];
        if (this.wallCheck == 1) {
            // This is a hit at the starting cell. An actor of layer 0 (the player) is killed while
            // it can be hit. Any other actor just dies.
            if ((hitResultX = this.checkTile()) == 1) {
                if (GameState.playField.types[this.typeId].layer == 0) {
                    if (GameState.playerHittable != 0 && !GameState.gameOver) {
                        this.updateChildren(3);
                        TitleScreen.killPlayer();
                        GameState.input.loseLife(true);
                    }
                } else {
                    this.updateChildren(3);
                    this.alive = 0;
                }
            } else {
                // Starting inside a blocking tile moves the fallback by the camera's shift, so it
                // follows the camera.
                if (hitResultX == 2) {
                    savedPos[0] += GameState.board.camera.cameraShift[0];
                    savedPos[1] += GameState.board.camera.cameraShift[1];
                }

                // Each axis is probed alone, x with move(1) and y with move(2), including the
                // player's steering offset, and the coordinate is restored from savedPos after its
                // check. The full move then runs from the restored position.
                this.move(1);
                if (GameState.playField.types[this.typeId].layer == 0) {
                    this.pos[0] += GameState.steerOffset[0];
                }

                hitResultX = this.checkTile();
                this.pos[0] = savedPos[0];
                this.move(2);
                if (GameState.playField.types[this.typeId].layer == 0) {
                    this.pos[1] += GameState.steerOffset[1];
                }

                hitResultY = this.checkTile();
                this.pos[1] = savedPos[1];
                this.move(0);
                if (GameState.playField.types[this.typeId].layer == 0) {
                    this.pos[0] += GameState.steerOffset[0];
                }

                if (GameState.playField.types[this.typeId].layer == 0) {
                    this.pos[1] += GameState.steerOffset[1];
                }

                // When neither probe is lethal, each blocked axis is put back to savedPos and the
                // other axis keeps its move: hitResultX 2 with hitResultY 0 slides along y only. A
                // lethal probe on either axis kills the actor, or kills the player only while it
                // can be hit and the game is not over.
                if (hitResultX != 1 && hitResultY != 1) {
                    if (hitResultX == 2) {
                        this.pos[0] = savedPos[0];
                    }

                    if (hitResultY == 2) {
                        this.pos[1] = savedPos[1];
                    }
                } else if (GameState.playField.types[this.typeId].layer == 0) {
                    if (GameState.playerHittable != 0 && !GameState.gameOver) {
                        this.updateChildren(3);
                        this.alive = 0;
                        TitleScreen.killPlayer();
                        GameState.input.loseLife(true);
                    }
                } else {
                    this.updateChildren(3);
                    this.alive = 0;
                }
            }
        } else {
            // Without tile checks the actor simply moves, with steering added for layer 0 on both
            // axes.
            this.move(0);
            if (GameState.playField.types[this.typeId].layer == 0) {
                this.pos[0] += GameState.steerOffset[0];
            }

            if (GameState.playField.types[this.typeId].layer == 0) {
                this.pos[1] += GameState.steerOffset[1];
            }
        }

        // Following adds the negative of the scroll change: a scroll going from 100 to 104 moves
        // the actor by -4.
        if (this.followTarget == 1) {
            int dx = this.lastAnchor[0] - Background.scrollX;
            this.lastAnchor[0] = Background.scrollX;
            int dy = this.lastAnchor[1] - Background.scrollY;
            this.lastAnchor[1] = Background.scrollY;
            this.pos[0] += dx;
            this.pos[1] += dy;
        }

        // Re-adds the parent's current position and stores it for next tick's subtraction, so the
        // child moves with its parent.
        if (this.attached == 1) {
            this.parentOffset[0] = GameState.playField.actors[this.parentLayer][this.parentIndex].pos[0];
            this.parentOffset[1] = GameState.playField.actors[this.parentLayer][this.parentIndex].pos[1];
            this.pos[0] += this.parentOffset[0];
            this.pos[1] += this.parentOffset[1];
        }
    }

    /**
     * Sets up this actor as type typeId at pixel (tx, ty) relative to the board centre and makes
     * it alive. A parentLayer of -1 means no parent is recorded. The call ends by firing the
     * type's event-5 parts, which can spawn further actors before it returns.
     */
    public final void spawn(int tx, int ty, byte heading, byte facing, byte speed, byte typeId, int groupId, int mode, byte parentLayer, byte parentIndex, byte slot) {
        this.slot = slot;
        this.groupId = groupId;
        this.mode = mode;
        this.script.reset();
        this.typeId = typeId;
        this.pos[0] = tx << 4;
        this.pos[1] = ty << 4;
        this.heading = heading;
        this.facing = facing;
        this.speed = speed;
        this.animIndex = 0;
        this.frame = GameState.playField.types[typeId].frameStart[this.animIndex];
        this.frameTick = 0;
        this.reverse = false;
        this.hitPoints = GameState.playField.types[typeId].hitPoints;
        this.attached = GameState.playField.types[typeId].attached;
        this.followTarget = 0;
        this.wallCheck = 0;
        // Type flag 4 turns on tile collision. Flag 2 makes the actor follow scrolling and takes
        // precedence over attachment, so no parent is recorded in that case.
        if ((GameState.playField.types[typeId].flags & 4) == 4) {
            this.wallCheck = 1;
        }

        if ((GameState.playField.types[typeId].flags & 2) == 2) {
            this.lastAnchor[0] = Background.scrollX;
            this.lastAnchor[1] = Background.scrollY;
            this.followTarget = 1;
        } else if (this.attached == 1 && parentLayer != -1) {
            this.parentLayer = parentLayer;
            this.parentIndex = parentIndex;
            // parentOffset starts at the parent's current position, which matches the subtraction
            // runScript does on the first tick.
            this.parentOffset[0] = GameState.playField.actors[parentLayer][parentIndex].pos[0];
            this.parentOffset[1] = GameState.playField.actors[parentLayer][parentIndex].pos[1];
            this.parentId = GameState.playField.actors[parentLayer][parentIndex].uid;
        }

        this.alive = 1;
        // nextUid is a running unique id. Children compare it to find out whether their parent
        // slot still holds the same actor.
        this.uid = GameState.nextUid;
        ++GameState.nextUid;
        this.halfWidth = (short) GameState.playField.sheets.frames[GameState.playField.types[typeId].sheet][0].frameWidth;
        this.halfHeight = (short) GameState.playField.sheets.frames[GameState.playField.types[typeId].sheet][0].frameHeight;

        for (int i = 0; i < GameState.partCount; ++i) {
            this.counters[i] = 0;
            // Part flag 32 starts a part disarmed, until the script sets it with opcode 12.
            if ((GameState.playField.types[this.typeId].parts[i].flags & 32) == 32) {
                this.triggered[i] = 0;
            } else {
                this.triggered[i] = 1;
            }
        }
        // Parts on event 5 fire once, after every trigger is set.
        this.updateChildren(5);
    }

    /**
     * Draws the current frame centred on the actor's pixel position unless type flag 8 hides it. A
     * health meter is then drawn above the listed types.
     */
    public final void draw(Graphics graphics) {
        if ((GameState.playField.types[this.typeId].flags & 8) != 8) {
            graphics.drawImage(GameState.playField.sheets.frames[GameState.playField.types[this.typeId].sheet][this.frame].image, this.pos[0] / 16 + GameState.board.width / 2, this.pos[1] / 16 + GameState.board.height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }

        TitleScreen screen = GameState.titleScreen;
        int x = (this.pos[0] >> 4) + (GameState.board.width >> 1);
        int y = (this.pos[1] >> 4) + (GameState.board.height >> 1);
        // Pips are 4 pixels apart, starting 8 pixels left of centre. Unlit pips use
        // indicatorImage3; lit pip 0 uses indicatorImage2, pip 1 indicatorImage1, and pips 2 and 3
        // indicatorImage0. The loop counter and lit count are stored on the shared TitleScreen.
        if (this.typeId == 36 || this.typeId == 33 || this.typeId == 31 || this.typeId == 29 || this.typeId == 28 || this.typeId == 25 || this.typeId == 26 || this.typeId == 27 || this.typeId == 22) {
            // The four-pip meter is this actor's hit points scaled against the type's starting hit
            // points. For example, 5 out of 10 gives (5 * 4) / 10 = 2 pips lit. Type 26 draws the
            // pips 3 pixels higher than the others.
            screen.litPips = (this.hitPoints << 2) / GameState.playField.types[this.typeId].hitPoints;
            // The branches differ only in vertical placement: y - 21 for type 26 and y - 24 for
            // each other listed type.
            if (this.typeId != 36 && this.typeId != 25 && this.typeId != 28 && this.typeId != 29 && this.typeId != 31 && this.typeId != 33) {
                if (this.typeId == 26) {
                    screen.indicatorIndex = 0;

                    while (screen.indicatorIndex < 4) {
                        if (screen.indicatorIndex >= screen.litPips) {
                            graphics.drawImage(screen.indicatorImage3, x - 8 + (screen.indicatorIndex << 2), y - 21, 0);
                        } else if (screen.indicatorIndex > 1) {
                            graphics.drawImage(screen.indicatorImage0, x - 8 + (screen.indicatorIndex << 2), y - 21, 0);
                        } else if (screen.indicatorIndex == 1) {
                            graphics.drawImage(screen.indicatorImage1, x - 8 + (screen.indicatorIndex << 2), y - 21, 0);
                        } else if (screen.indicatorIndex == 0) {
                            graphics.drawImage(screen.indicatorImage2, x - 8 + (screen.indicatorIndex << 2), y - 21, 0);
                        }

                        ++screen.indicatorIndex;
                    }
                } else if (this.typeId == 27) {
                    screen.indicatorIndex = 0;

                    while (screen.indicatorIndex < 4) {
                        if (screen.indicatorIndex >= screen.litPips) {
                            graphics.drawImage(screen.indicatorImage3, x - 8 + (screen.indicatorIndex << 2), y - 24, 0);
                        } else if (screen.indicatorIndex > 1) {
                            graphics.drawImage(screen.indicatorImage0, x - 8 + (screen.indicatorIndex << 2), y - 24, 0);
                        } else if (screen.indicatorIndex == 1) {
                            graphics.drawImage(screen.indicatorImage1, x - 8 + (screen.indicatorIndex << 2), y - 24, 0);
                        } else if (screen.indicatorIndex == 0) {
                            graphics.drawImage(screen.indicatorImage2, x - 8 + (screen.indicatorIndex << 2), y - 24, 0);
                        }

                        ++screen.indicatorIndex;
                    }
                } else if (this.typeId == 22) {
                    screen.indicatorIndex = 0;

                    while (screen.indicatorIndex < 4) {
                        if (screen.indicatorIndex >= screen.litPips) {
                            graphics.drawImage(screen.indicatorImage3, x - 8 + (screen.indicatorIndex << 2), y - 24, 0);
                        } else if (screen.indicatorIndex > 1) {
                            graphics.drawImage(screen.indicatorImage0, x - 8 + (screen.indicatorIndex << 2), y - 24, 0);
                        } else if (screen.indicatorIndex == 1) {
                            graphics.drawImage(screen.indicatorImage1, x - 8 + (screen.indicatorIndex << 2), y - 24, 0);
                        } else if (screen.indicatorIndex == 0) {
                            graphics.drawImage(screen.indicatorImage2, x - 8 + (screen.indicatorIndex << 2), y - 24, 0);
                        }

                        ++screen.indicatorIndex;
                    }
                }
            } else {
                screen.indicatorIndex = 0;

                while (screen.indicatorIndex < 4) {
                    if (screen.indicatorIndex >= screen.litPips) {
                        graphics.drawImage(screen.indicatorImage3, x - 8 + (screen.indicatorIndex << 2), y - 24, 0);
                    } else if (screen.indicatorIndex > 1) {
                        graphics.drawImage(screen.indicatorImage0, x - 8 + (screen.indicatorIndex << 2), y - 24, 0);
                    } else if (screen.indicatorIndex == 1) {
                        graphics.drawImage(screen.indicatorImage1, x - 8 + (screen.indicatorIndex << 2), y - 24, 0);
                    } else if (screen.indicatorIndex == 0) {
                        graphics.drawImage(screen.indicatorImage2, x - 8 + (screen.indicatorIndex << 2), y - 24, 0);
                    }

                    ++screen.indicatorIndex;
                }
            }
        }
    }
}
