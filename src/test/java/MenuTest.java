/*
 * Drives the running game's main menu with simulated key presses and checks the menu controller's
 * state, selection and option values. The game runs once per JVM and keeps its state between
 * tests, so each test starts at item 0 of the main menu, and option changes are set back at the
 * end.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The menu side: start, options, help, the high-score table, and hiding the canvas.
 */
public class MenuTest {

	MenuController menu;

	/**
	 * A previous test can leave any item selected, so the cursor is walked back to item 0.
	 */
	@Before
	public void mainMenu() {
		Game.start();
		menu = GameState.menuController;
		Game.waitFor("the main menu", () -> menu.state == 1);
		while (menu.selected != 0) {
			Game.press(Game.LEFT);
		}
	}

	@Test
	public void startShowsSplashTitleThenMenu() {
		assertTrue("splash", Game.sawSplash);
		assertTrue("title", Game.sawTitle);
		Game.press(Game.RIGHT);
		assertEquals("Options", menu.menuItems[menu.selected]);
	}

	/**
	 * There are five items, 0 to 4: left from 0 wraps to 4, and five presses of right go round
	 * once back to 0.
	 */
	@Test
	public void mainMenuWrapsBothWays() {
		Game.press(Game.LEFT);
		assertEquals(4, menu.selected);
		Game.press(Game.RIGHT);
		assertEquals(0, menu.selected);
		Game.press(Game.RIGHT, 5);
		assertEquals(0, menu.selected);
	}

	/**
	 * Options is state 2, with rows for difficulty, lives, fire mode and Back; fire on a value row
	 * steps it forward, as right does.
	 */
	@Test
	public void optionsSetDifficultyLivesAndFireMode() {
		Game.select(1);
		assertEquals(2, menu.state);
		Game.press(Game.FIRE);                 // difficulty: Normal -> Hard
		Game.press(Game.DOWN);
		Game.press(Game.RIGHT);                // lives: 3 -> 5
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);                 // fire: Auto -> Press
		assertEquals("Hard", menu.difficultyLabels[GameState.difficulty]);
		assertEquals("5", menu.livesLabels[GameState.livesOption]);
		assertEquals("Press", menu.fireModeLabels[GameState.fireMode]);
		Game.press(Game.SOFT_RIGHT);           // back
		assertEquals(1, menu.state);
		GameState.difficulty = GameState.livesOption = GameState.fireMode = 0;
	}

	/**
	 * Difficulty has three values, so left from 0 gives 2 and fire from 2 gives 0; fire mode has
	 * two, so two fires bring it back to 0.
	 */
	@Test
	public void optionRowsAndValuesWrap() {
		Game.select(1);
		Game.press(Game.UP);
		assertEquals("up from the first row reaches Back", 3, menu.row);
		Game.press(Game.FIRE);                 // on Back, fire leaves
		assertEquals(1, menu.state);
		Game.select(1);
		Game.press(Game.LEFT);
		assertEquals("below the first value comes the last", 2, GameState.difficulty);
		Game.press(Game.FIRE);
		assertEquals(0, GameState.difficulty);
		Game.press(Game.DOWN, 2);
		Game.press(Game.FIRE, 2);
		assertEquals("fire mode has two values", 0, GameState.fireMode);
		Game.press(Game.DOWN);
		Game.press(Game.RIGHT);
		assertEquals("a raise on Back does not leave", 2, menu.state);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(1, menu.state);
	}

	/**
	 * '8' and '2' arrive as positive character codes, unlike the negative arrow codes, yet they
	 * move the row down and up.
	 */
	@Test
	public void digitKeysTwoAndEightMoveUpAndDownLikeTheArrows() {
		Game.select(1);
		Game.press('8');
		assertEquals(1, menu.row);
		Game.press('2');
		assertEquals(0, menu.row);
		Game.press(Game.SOFT_RIGHT);
	}

	/**
	 * topLine stops at lineCount minus the lines that fit on screen, so lineCount presses of down
	 * always reach the bottom.
	 */
	@Test
	public void helpScrollsWithinItsTextAndLeaves() {
		Game.select(3);
		assertEquals(4, menu.state);
		Game.press(Game.UP);
		assertEquals(0, menu.topLine);
		Game.press(Game.DOWN, 2);
		assertEquals(2, menu.topLine);
		Game.press(Game.DOWN, menu.lineCount);
		assertEquals(menu.lineCount - GameState.screenHeight / GameState.helpLineHeight, menu.topLine);
		Game.press(Game.FIRE);
		assertEquals(1, menu.state);
		Game.select(3);
		Game.press(Game.SOFT_RIGHT);
		assertEquals("the back soft key leaves too", 1, menu.state);
	}

	/**
	 * The high-score item opens state 3; its first row shows the table in state 5, and its second
	 * resets the scores to 0 and the names to ---.
	 */
	@Test
	public void highScoresViewResetAndBack() {
		menu.entry.scores[0] = 900;
		Game.select(2);
		assertEquals(3, menu.state);
		Game.press(Game.FIRE);                 // view
		assertEquals(5, menu.state);
		assertEquals("900", menu.scoreValues[0]);
		Game.press(Game.FIRE);
		assertEquals(3, menu.state);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);                 // reset
		assertEquals(5, menu.state);
		assertEquals("0", menu.scoreValues[0]);
		assertEquals("---", menu.entry.names[0]);
		Game.press(Game.FIRE);
		Game.press(Game.SOFT_RIGHT);           // back
		assertEquals(1, menu.state);
	}

	/**
	 * Two kills give 300 points, which is 150 a kill. An equal score goes in above the existing
	 * ones, at rank 1 ahead of both 300s, and the last entry drops off.
	 */
	@Test
	public void qualifyingScoreGoesInAboveEqualScoresAndPushesTheLastOut() {
		NavigationManager table = menu.entry;
		int[] scores = { 600, 300, 300, 150, 0 };
		String[] names = { "AAA", "BBB", "CCC", "DDD", "EEE" };
		Game.hide();
		System.arraycopy(scores, 0, table.scores, 0, 5);
		System.arraycopy(names, 0, table.names, 0, 5);
		GameState.kills = 2;                   // 300 points
		TitleScreen.resetGame();
		assertEquals("name entry", 6, menu.state);
		assertEquals(1, table.pendingRank);
		table.setName("NEW");
		assertArrayEquals(new int[] { 600, 300, 300, 300, 150 }, table.scores);
		assertArrayEquals(new String[] { "AAA", "NEW", "BBB", "CCC", "DDD" }, table.names);

		menu.state = 1;
		GameState.kills = 0;
		TitleScreen.resetGame();
		assertEquals("a score below all five does not qualify", 1, menu.state);
		Game.show();
	}

	/**
	 * stateTimer serves as a frame count here: it stays unchanged over 300 ms while hidden and is
	 * larger once the canvas is shown.
	 */
	@Test
	public void hidingTheCanvasPausesTheGameAndShowingResumes() {
		Game.hide();
		assertTrue(Game.canvas.midlet.paused);
		int frame = menu.stateTimer;
		Game.sleep(300);
		assertEquals("no frames while hidden", frame, menu.stateTimer);
		Game.show();
		Game.sleep(300);
		assertFalse(Game.canvas.midlet.paused);
		assertTrue("frames again once shown", menu.stateTimer > frame);
	}
}
