/**
 * All actors, in six layers of GameState.slotCount slots, and the type table they are made from.
 * Layer 0 holds only the player at [0][0]; layer 1 the player's shots, layer 2 the key-0 pair,
 * layer 3 the enemies, layer 4 their shots and layer 5 the explosions.
 */
final class Battlefield {

	/**
	 * Every slot holds an Actor from construction on, so none is null; alive == 0 marks a free
	 * one.
	 */
	Actor[][] actors = new Actor[6][GameState.slotCount];
	ActorType[] types = new ActorType[GameState.typeCount];
	SpriteSet sheets = new SpriteSet();

	/**
	 * The slot of the actor findFree last returned; the actor spawned there keeps it as its slot.
	 */
	byte freeSlot;

	public Battlefield() {

		GameState.playField = this;

		for ( int layer = 0; layer < 6; ++layer ) {
			for ( int slot = 0; slot < GameState.slotCount; ++slot ) {
				actors[layer][slot] = new Actor();
			}
		}
	}

	/**
	 * Returns a free actor of the layer, or null when the layer is full.
	 */
	public final Actor findFree( int layer ) {

		for ( int slot = 0; slot < GameState.slotCount; ++slot ) {

			if ( actors[layer][slot].alive == 0 ) {

				// Callers read this right after the call; the next findFree overwrites it.
				freeSlot = (byte) slot;
				return actors[layer][slot];
			}
		}
		return null;
	}

	/**
	 * Fires a player weapon of the given type from the player's position plus dx, dy pixels; it
	 * runs the script group of its type. Headings and offsets are given for the upward flight of
	 * steering mode 0, and are turned a quarter to the right in mode 1.
	 */
	public final void spawn( int layer, int type, int dx, int dy, int heading, int speed ) {

		Actor shot = findFree( layer );

		if ( shot != null ) {

			Actor player = actors[0][0];

			// Mode 1 flies to the right: (dx, dy) becomes (-dy, dx), so 10 pixels up, (0, -10),
			// becomes 10 pixels right, (10, 0); the heading drops a quarter of 128, that is 32.
			if ( GameState.steeringMode == 1 ) {

				int x = dx;
				dx = -dy;
				dy = x;
				heading -= 32;
			}
			// Positions are kept in 1/16 pixel, hence / 16; the type also serves as the script
			// group.
			shot.spawn( player.pos[0] / 16 + dx, player.pos[1] / 16 + dy, (byte) heading, (byte) heading, (byte) speed, (byte) type, type, 0, (byte) -1, (byte) 0, freeSlot );
		}
	}

	/**
	 * Frees every actor.
	 */
	public final void reset() {

		for ( int layer = 0; layer < 6; ++layer ) {
			for ( int slot = 0; slot < GameState.slotCount; ++slot ) {
				actors[layer][slot].alive = 0;
				// The script is rewound as well, so a reused slot starts its script from the top.
				actors[layer][slot].script.reset();
			}
		}
	}

	/**
	 * One frame: every live actor runs its script, then the player's weapons hit the enemies, and
	 * the enemies and their shots hit the player.
	 */
	public final void advance() {

		for ( int layer = 0; layer < 6; ++layer ) {
			for ( int slot = 0; slot < GameState.slotCount; ++slot ) {
				if ( actors[layer][slot].alive != 0 ) {
					actors[layer][slot].runScript();
				}
			}
		}

		// Each enemy meets every shot of layers 1 and 2; the kill is counted on the hit that takes
		// it to 0 or below, and alive = 0 keeps later hits, and so a second count, from happening.
		for ( int slot = 0; slot < GameState.slotCount; ++slot ) {

			Actor enemy = actors[3][slot];

			for ( int layer = 1; layer < 3; ++layer ) {
				for ( int i = 0; i < GameState.slotCount; ++i ) {
					if ( hit( actors[layer][i], enemy ) && enemy.hitPoints <= 0 ) {

						enemy.updateChildren( 3 );
						enemy.alive = 0;
						++GameState.kills;
						GameState.titleScreen.countTargetKill( enemy.typeId );
					}
				}
			}
		}

		Actor player = actors[0][0];

		for ( int layer = 3; layer < 5; ++layer ) {
			for ( int slot = 0; slot < GameState.slotCount; ++slot ) {

				// playerHittable stays 0 through the fly-in, and gameOver stops further hits after
				// the last life.
				if ( GameState.playerHittable != 0 && !GameState.gameOver && hit( actors[layer][slot], player ) && player.hitPoints <= 0 ) {

					player.updateChildren( 3 );
					TitleScreen.killPlayer();
					GameState.input.loseLife( true );
				}
			}
		}
	}

	/**
	 * When two live actors overlap, each loses the other's hit points, and the attacker dies at
	 * none left; says whether they met.
	 */
	private boolean hit( Actor attacker, Actor target ) {

		if ( attacker.alive == 0 || target.alive == 0 ) {
			return false;
		}

		// Extents come from frame 0 of each type's sheet.
		Frame a = sheets.frames[ types[ attacker.typeId ].sheet ][0];
		Frame b = sheets.frames[ types[ target.typeId ].sheet ][0];
		// Centre distance in pixels; they meet when it is under the sum of the half sizes on both
		// axes, so halves of 8 and 4 meet up to 11 pixels apart.
		int dx = ( attacker.pos[0] - target.pos[0] ) / 16;
		int dy = ( attacker.pos[1] - target.pos[1] ) / 16;

		if ( dx < 0 )		dx = -dx;
		if ( dy < 0 )		dy = -dy;

		if ( dx >= a.frameWidth + b.frameWidth || dy >= a.frameHeight + b.frameHeight ) {
			return false;
		}

		// Both lose at once, each by the other's points from before the hit; the target's death is
		// left to the caller.
		byte points = attacker.hitPoints;
		attacker.hitPoints -= target.hitPoints;
		target.hitPoints -= points;

		if ( attacker.hitPoints <= 0 ) {
			attacker.updateChildren( 3 );
			attacker.alive = 0;
		}
		return true;
	}

} // Battlefield
