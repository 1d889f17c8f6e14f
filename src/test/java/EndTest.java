/*
 * Checks how games end, by playing from the main menu and by calling game code between Game.hide
 * and Game.show: targets destroyed close a mission, the last mission and the last life lead back
 * to the menu, and the name entry writes a score into the table. Each test starts in the main menu
 * with lives option 0. kill gives Battlefield.advance real kills to count.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * How a game ends: missions won, lives lost, and the name entry for a qualifying score.
 */
public class EndTest {

	MenuController menu;

	@Before
	public void mainMenu() {
		Game.start();
		Game.toMainMenu();
		menu = GameState.menuController;
		// Option 0 is the first of livesLabels, three lives, unless a test sets another.
		GameState.livesOption = 0;
	}

	@Test
	public void destroyingTheTargetsEndsTheMissionAndBriefsTheNext() {
		Game.newGame(0);
		// ScriptRunner.run sees targetsDestroyed, marks the mission complete and ends it 60 frames
		// later.
		kill(31, 3);
		Game.waitFor("Mission accomplished!", () -> GameState.missionComplete);
		Game.waitFor("the next briefing", () -> GameState.loading);
		assertEquals(1, GameState.currentStage);
		Game.waitFor("Press Fire", () -> GameState.loaded);
		assertFalse("the new mission's objective is not yet met", GameState.targetsDestroyed);
		Game.press(Game.FIRE);
		Game.waitFor("play", () -> GameState.screenMode == 1);
		assertFalse(GameState.missionComplete);
	}

	@Test
	public void afterTheLastMissionTheGameEndsInTheNameEntry() {
		menu.entry.reset();
		Game.newGame(7);
		kill(36, 7);
		Game.waitFor("the menu", () -> GameState.screenMode == 0);
		assertEquals("name entry", 6, menu.state);
		assertEquals(0, GameState.currentStage);
		assertTrue(GameState.kills >= 7);
		// Each kill is worth 150 points, so 7 kills give 1050.
		assertEquals(GameState.kills * 150, menu.entry.pendingScore);
	}

	@Test
	public void losingTheLastLifeEndsTheGame() {
		// Index 2 of livesLabels is "1".
		GameState.livesOption = 2;           // one life
		fillTable(100000);
		Game.newGame(0);
		assertEquals(1, GameState.lives);
		Game.hide();
		Actor player = Game.player();
		player.hitPoints = 1;
		Actor shot = GameState.playField.findFree(4);
		// The enemy shot sits on the player's own position, so they overlap and advance's pass
		// over layer 4 takes the shot's hit points from the player's one.
		shot.spawn(player.pos[0] / 16, player.pos[1] / 16, (byte) 0, (byte) 0, (byte) 0, (byte) 7, 0, 0, (byte) -1, (byte) 0, (byte) 0);
		GameState.playField.advance();
		assertTrue(GameState.gameOver);
		Game.show();
		Game.waitFor("the menu", () -> GameState.screenMode == 0);
		// State 1 is the main menu; every row holds 100000, so the score does not qualify.
		assertEquals("no name entry for a score below the table", 1, menu.state);
		menu.entry.reset();
	}

	@Test
	public void nameEntryTakesThreeCharactersIntoTheTable() {
		fillTable(0);
		menu.entry.scores[0] = 5000;
		Game.hide();
		GameState.kills = 10;                  // 1500 points: second place
		TitleScreen.resetGame();
		Game.show();
		assertEquals(6, menu.state);
		// charIndex walks the chars table: 1 is B and 2 is C; each Fire fills the next of the
		// three positions.
		step(Game.RIGHT, 1);
		step(Game.RIGHT, 2);                   // C
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);                 // C again
		step(Game.LEFT, 1);                    // B
		Game.press(Game.FIRE);
		assertEquals(1, menu.state);
		assertEquals("CCB", menu.entry.names[1]);
		assertEquals(1500, menu.entry.scores[1]);
		assertEquals(5000, menu.entry.scores[0]);
	}

	@Test
	public void livesFollowTheOptionAndTheLastOneEndsTheGame() {
		GameState.livesOption = 1;
		Game.select(0);
		Game.waitFor("the briefing", () -> GameState.loading);
		assertEquals(5, GameState.lives);
		Game.hide();
		GameState.lives = 2;
		// With 2 lives, one loss leaves 1 and restarts the fly-in; the next leaves 0 and ends the
		// game.
		GameState.input.loseLife(true);
		assertEquals(1, GameState.lives);
		assertFalse(GameState.gameOver);
		assertEquals("a new fly-in", 1, GameState.flyIn);
		GameState.input.loseLife(true);
		assertTrue(GameState.gameOver);
		Game.show();
	}

	@Test
	public void aMissionEndsOnlyAfterItsClosingPause() {
		Game.hide();
		ScriptRunner program = GameState.loader.script;
		program.load("/scripts/level0.ame");
		GameState.fadingOut = false;
		GameState.targetsDestroyed = true;
		program.run(0, GameState.board.camera);
		assertTrue(GameState.missionComplete);
		// run(0) sets stageCounter to 60 and leaves stageTimer at 0; these 59 calls raise it to
		// 59.
		for (int frame = 1; frame < 60; frame++) {
			program.run(frame, GameState.board.camera);
		}
		assertFalse(GameState.fadingOut);
		// The timer reaches 60, so TitleScreen.endMission runs; at 61 it no longer equals the
		// counter, so the mission is not ended again.
		program.run(60, GameState.board.camera);
		assertTrue("the fade to the next mission starts", GameState.fadingOut);
		program.run(61, GameState.board.camera);
		assertEquals("and is started once", GameState.missionFrame + 1, GameState.fadeOutStart);
		GameState.fadingOut = false;
		program.load("/scripts/level0.ame");
		assertFalse(GameState.missionComplete);
		Game.show();
	}

	/**
	 * Destroys targets of the type one after another with the player's shots, as play would.
	 */
	private static void kill(int type, int count) {
		for (int i = 0; i < count; i++) {
			Game.hide();
			Battlefield field = GameState.playField;
			Actor target = field.findFree(3);
			target.spawn(Game.player().pos[0] / 16, Game.player().pos[1] / 16, (byte) 0, (byte) 0, (byte) 0, (byte) type, 0, 0, (byte) -1, (byte) 0, field.freeSlot);
			target.hitPoints = 1;
			// A layer-1 weapon of type 2 with speed 0 on the player's position overlaps the
			// target, whose single hit point is used up.
			field.spawn(1, 2, 0, 0, 64, 0);
			field.advance();
			Game.show();
			assertEquals(0, target.alive);
		}
	}

	/**
	 * Holds the key until the letter has moved once; held longer, it repeats.
	 */
	private void step(int key, int letter) {
		Game.canvas.keyPressed(key);
		// The key is released as soon as the letter has moved once, before it can repeat.
		Game.waitFor("letter " + letter, () -> menu.charIndex == letter);
		Game.canvas.keyReleased(key);
		Game.sleep(60);
	}

	private void fillTable(int score) {
		for (int i = 0; i < 5; i++) {
			// Only the scores change; the names stay as they were.
			menu.entry.scores[i] = score;
		}
	}
}
