/*
 * Checks play rules by calling the game's own objects directly while the loop is hidden, so a
 * frame runs only when a test calls advance() or runScript(). Setup makes sure a real game has
 * loaded the sprite sheets, then returns to the menu, pauses, clears all actors, reloads the first
 * map and sets lives, kills and hittability to known values. Tests spawn actors by layer and type,
 * or install a short script in loader slot 1 and spawn an actor to run it.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules play rests on, worked on the game's own objects while its loop is paused.
 */
public class PlayRulesTest {

	Battlefield field;

	@Before
	public void pausedInTheMenu() {
		Game.start();
		if (!GameState.playField.sheets.loaded[0]) {
			Game.newGame(0);                   // loads the sheets, whose sizes hits are measured by
		}
		Game.toMainMenu();
		Game.hide();
		field = GameState.playField;
		field.reset();
		GameState.board.load("level0.map");
		GameState.board.camera.offset[1] = 0;
		GameState.playerHittable = 1;
		GameState.gameOver = false;
		GameState.lives = 3;
		GameState.kills = 0;
	}

	@After
	public void resume() {
		GameState.steerOffset[0] = GameState.steerOffset[1] = 0;
		field.reset();
		Game.show();
	}

	/**
	 * Directions run counter-clockwise from straight up. rotTable holds two entries per heading h:
	 * index 2h is the horizontal step and 2h+1 the vertical step, each 16 at full length.
	 * computeOffset scales them by the speed, so speed 5 at heading 32 gives (5, 0), and heading
	 * 224 wraps to 96, which gives (-8, 0).
	 */
	@Test
	public void directionsPointFromThePlayerAndHeadingsMoveTowardsIt() {
		assertEquals("above", 0x00, RotationTable.directionIndex(0, 0, 0, -10));
		assertEquals("left", 0x1F, RotationTable.directionIndex(0, 0, -10, 0));
		assertEquals("below", 0x3F, RotationTable.directionIndex(0, 0, 0, 10));
		assertEquals("right", 0x5F, RotationTable.directionIndex(0, 0, 10, 0));
		assertEquals("heading 0 moves down", 16, RotationTable.rotTable[1]);
		assertEquals("heading 32 moves right", 16, RotationTable.rotTable[64]);
		assertEquals("heading 64 moves up", -16, RotationTable.rotTable[129]);
		assertEquals("heading 96 moves left", -16, RotationTable.rotTable[192]);
		RotationTable.computeOffset(5, 32);
		assertArrayEquals(new int[] { 5, 0 }, RotationTable.offset);
		RotationTable.computeOffset(8, 96 + 128);
		assertArrayEquals("indices past 127 wrap", new int[] { -8, 0 }, RotationTable.offset);
	}

	/**
	 * The int reads as the target and the byte as the current heading. From 125 towards 2 the step
	 * is +1, because going up through 127 and 0 takes 5 steps against 123 going down.
	 */
	@Test
	public void turnStepTakesTheShorterWayRound() {
		assertEquals(1, ScriptRunner.turnStep(10, (byte) 5));
		assertEquals(-1, ScriptRunner.turnStep(5, (byte) 10));
		assertEquals(0, ScriptRunner.turnStep(7, (byte) 7));
		assertEquals("across 0", 1, ScriptRunner.turnStep(2, (byte) 125));
		assertEquals("across 0 backwards", -1, ScriptRunner.turnStep(125, (byte) 2));
	}

	/**
	 * Each block is built by scripted() and run one frame per runScript() call; the actor's
	 * heading shows how far the script has gone.
	 */
	@Test
	public void scriptBlocksLoopWaitForFramesFlagsAndConditions() {
		Actor loop = scripted(26, 3, 7, 2, 99, 0, 0, 0, 99, 0);
		loop.runScript();
		assertEquals("a counted loop runs its body three times in one frame", 6, loop.heading);
		loop.runScript();
		assertEquals("then the open block holds", 6, loop.heading);

		Actor wait = scripted(2, 3, 7, 1, 99, 0, 8, 100, 0, 0, 99, 0);
		wait.runScript();
		wait.runScript();
		assertEquals("a frame wait runs its body once a frame", 2, wait.heading);
		wait.runScript();
		assertEquals("and goes on after its count", 100, wait.heading);

		GameState.vibrationEnabled = false;
		Actor flag = scripted(4, 7, 99, 0, 8, 50, 0, 0, 99, 0);
		flag.runScript();
		assertEquals(0, flag.heading);
		GameState.vibrationEnabled = true;
		flag.runScript();
		assertEquals("a flag wait goes on once the flag is set", 50, flag.heading);
		GameState.vibrationEnabled = false;

		// Positions are kept shifted left by 4: the spawn at 14 below reads back as 14 << 4, so 5
		// << 4 puts x at 5.
		Actor player = field.actors[0][0];
		player.spawn(40, 30, (byte) 64, (byte) 64, (byte) 0, (byte) 0, 0, 0, (byte) -1, (byte) 0, (byte) 0);
		Actor condition = scripted(1, 2, 99, 0, 8, 50, 0, 0, 99, 0);
		condition.runScript();
		assertEquals(0, condition.heading);
		player.pos[0] = 5 << 4;
		condition.runScript();
		assertEquals("a condition wait goes on once the player is in line", 50, condition.heading);
	}

	/**
	 * Steering right by steerSpeed moves the player onto column 5 of row 4. With tile 2 there, the
	 * move is refused. With tile 1, it costs a life and restarts the fly-in, with y reset to half
	 * the board height plus 16.
	 */
	@Test
	public void deadlyTilesCostALifeAndBlockingTilesStopTheMove() {
		Actor player = field.actors[0][0];
		player.spawn(14, 0, (byte) 64, (byte) 64, (byte) 0, (byte) 0, 0, 0, (byte) -1, (byte) 0, (byte) 0);
		byte[] row = GameState.board.tileMap[4];
		GameState.board.tileFlags = new byte[] { 0, 15, 31 };
		java.util.Arrays.fill(row, (byte) 0);
		row[5] = 2;
		GameState.steerOffset[0] = GameState.steerSpeed;
		player.runScript();
		assertEquals("blocked", 14 << 4, player.pos[0]);
		assertEquals(3, GameState.lives);

		row[5] = 1;
		player.runScript();
		assertEquals("crashed", 2, GameState.lives);
		assertEquals("the fly-in starts again", 1, GameState.flyIn);
		assertEquals((GameState.board.height / 2 + 16) << 4, player.pos[1]);
	}

	/**
	 * As the asserts read them, layer 3 holds enemies, layer 1 player shots and layer 5
	 * explosions. One shot leaves 7 hit points; at 1 hit point the next shot kills, which adds a
	 * kill, starts the death explosion and counts a target.
	 */
	@Test
	public void shotsCostEnemiesHitPointsAndKillsScoreAndCountTargets() {
		GameState.titleScreen.targetKills = 0;
		GameState.targetsDestroyed = false;
		Actor target = spawn(3, 31, 0, -30);
		spawn(1, 2, 0, -30);
		field.advance();
		assertEquals(7, target.hitPoints);
		assertEquals("the shot is spent", 0, field.actors[1][0].alive);
		target.hitPoints = 1;
		spawn(1, 2, 0, -30);
		field.advance();
		assertEquals(0, target.alive);
		assertEquals(1, GameState.kills);
		assertEquals("its death parts explode", 1, field.actors[5][0].alive);
		assertEquals(1, GameState.titleScreen.targetKills);
	}

	/**
	 * The types table is shared by later tests, so the two parts get event 5 for this one spawn
	 * and are put back in finally.
	 */
	@Test
	public void partsOnSpawnFireOnceEach() {
		ActorPart[] parts = field.types[31].parts;
		parts[1].event = parts[2].event = 5;
		try {
			spawn(3, 31, 0, -30);
		} finally {
			parts[1].event = parts[2].event = 3;
		}
		assertEquals("two explosions", 2, PlayTest.live(5));
	}

	/**
	 * The shot in layer 4 is not spent while the player cannot be hit, and it hits on the next
	 * frame once the player can. Losing the last hit point makes the player unhittable again.
	 */
	@Test
	public void enemyFireHurtsThePlayerOnlyOnceTheFlyInIsOver() {
		Actor player = field.actors[0][0];
		player.spawn(0, 20, (byte) 64, (byte) 64, (byte) 0, (byte) 0, 0, 0, (byte) -1, (byte) 0, (byte) 0);
		GameState.playerHittable = 0;
		spawn(4, 7, 0, 20);
		field.advance();
		assertEquals(16, player.hitPoints);
		GameState.playerHittable = 1;
		field.advance();
		assertEquals(15, player.hitPoints);
		player.hitPoints = 1;
		spawn(4, 7, 0, 20);
		field.advance();
		assertEquals("no hit points left costs a life", 2, GameState.lives);
		assertEquals(0, GameState.playerHittable);
	}

	/**
	 * In mission 3, the sixth kill of type 25 sets targetsDestroyed and resets the count to 0.
	 */
	@Test
	public void targetsCountOnlyInTheirMissionAndEndItAtTheirNumber() {
		TitleScreen screen = GameState.titleScreen;
		screen.targetKills = 0;
		GameState.targetsDestroyed = false;
		GameState.currentStage = 4;
		screen.countTargetKill(25);
		assertEquals("type 25 counts in mission 4 only", 0, screen.targetKills);
		GameState.currentStage = 3;
		for (int i = 0; i < 5; i++) {
			screen.countTargetKill(25);
		}
		assertFalse(GameState.targetsDestroyed);
		screen.countTargetKill(25);
		assertTrue(GameState.targetsDestroyed);
		assertEquals(0, screen.targetKills);
		GameState.targetsDestroyed = false;
		GameState.currentStage = 0;
	}

	private Actor spawn(int layer, int type, int x, int y) {
		Actor actor = field.findFree(layer);
		actor.spawn(x, y, (byte) 0, (byte) 0, (byte) 0, (byte) type, 0, 0, (byte) -1, (byte) 0, field.freeSlot);
		return actor;
	}

	/**
	 * Each int is cut to a byte; endPos marks the end of the code and running lets it run. The
	 * layer-3 actor is then spawned to run the script in loader slot 1.
	 */
	private Actor scripted(int... ops) {
		ScriptRunner runner = new ScriptRunner();
		runner.code = new byte[ops.length];
		for (int i = 0; i < ops.length; i++) {
			runner.code[i] = (byte) ops[i];
		}
		runner.endPos = ops.length;
		runner.running = true;
		GameState.loader.scripts[1] = runner;
		Actor actor = field.findFree(3);
		actor.spawn(0, 0, (byte) 0, (byte) 0, (byte) 0, (byte) 2, 1, 0, (byte) -1, (byte) 0, field.freeSlot);
		return actor;
	}
}
