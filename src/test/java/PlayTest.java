/*
 * Plays real games through the running canvas with simulated keys and timed waits, covering the
 * briefing, the fly-in, steering, fire, scrolling, enemies, pause and the continue item. Each test
 * starts at the main menu with no game to continue, and newGame picks the mission by setting
 * currentStage before it selects item 0. Asserts read shared game state after fixed sleeps, so
 * they rely on the loop running enough frames in that time.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * A new game and play: briefing, fly-in, steering, fire, the map, enemies, pause and exit.
 */
public class PlayTest {

	@Before
	public void mainMenu() {
		Game.start();
		Game.toMainMenu();
	}

	/**
	 * loading turns true when the briefing starts; loaded, with the bar at 100, means the briefing
	 * is waiting for fire.
	 */
	@Test
	public void newGameFadesToBriefingWithLoadingBarThenPressFire() {
		Game.select(0);
		Game.waitFor("the briefing", () -> GameState.loading);
		assertEquals(0, GameState.currentStage);
		Game.waitFor("Press Fire", () -> GameState.loaded);
		assertEquals("the loading bar is full", 100, GameState.loadProgress);
		assertEquals("Base to Pilot:", GameState.titleScreen.texts[0]);
		Game.press(Game.FIRE);
		Game.waitFor("play", () -> GameState.screenMode == 1);
		assertEquals(3, GameState.lives);
		assertEquals("the fly-in runs first", 1, GameState.flyIn);
	}

	/**
	 * animIndex shows banking, 1 for left, and returns to 0 after release; in this vertical
	 * mission the camera's y offset falls as the map scrolls up.
	 */
	@Test
	public void playFliesInThenSteersFiresScrollsAndMeetsEnemies() {
		Game.newGame(0);
		assertEquals("the fly-in is over", 0, GameState.flyIn);
		assertEquals("and hands over control and fire", 2, GameState.steerEnabled + GameState.fireEnabled);
		assertEquals("vertical mission", 0, GameState.steeringMode);
		Game.sleep(200);
		assertTrue("auto fire", live(1) > 0);
		int x = Game.player().pos[0];
		Game.canvas.keyPressed(Game.LEFT);
		Game.sleep(300);
		assertEquals("banks left", 1, Game.player().animIndex);
		Game.canvas.keyReleased(Game.LEFT);
		assertTrue("moves left", Game.player().pos[0] < x);
		Game.waitFor("level flight", () -> Game.player().animIndex == 0);
		int y = Game.player().pos[1];
		Game.hold(Game.UP, 300);
		assertTrue("moves up", Game.player().pos[1] < y);
		int cameraY = GameState.board.camera.offset[1];
		Game.waitFor("an enemy", () -> live(3) > 0);
		Game.sleep(200);
		assertTrue("the map scrolls up", GameState.board.camera.offset[1] < cameraY);
	}

	/**
	 * In mission 1, down banks right (animIndex 2), and the camera's x offset grows as the map
	 * scrolls.
	 */
	@Test
	public void horizontalMissionSteersUpAndDownWithBanking() {
		Game.newGame(1);
		assertEquals(1, GameState.steeringMode);
		int y = Game.player().pos[1];
		Game.canvas.keyPressed(Game.DOWN);
		Game.sleep(300);
		assertEquals("banks right", 2, Game.player().animIndex);
		Game.canvas.keyReleased(Game.DOWN);
		assertTrue("moves down", Game.player().pos[1] > y);
		Game.waitFor("level flight again", () -> Game.player().animIndex == 0);
		Game.hold(Game.UP, 300);
		assertTrue(GameState.board.camera.offset[0] > 0);
	}

	/**
	 * Fire mode 1 turns auto fire off, so each fire press gives one shot. The first '0' arms the
	 * pair (player mode 4), and the second launches two rockets into layer 2.
	 */
	@Test
	public void fireModePressShootsOnEachPressAndKeyZeroLaunchesThePair() {
		GameState.fireMode = 1;
		Game.newGame(0);
		Game.sleep(500);
		assertEquals("no auto fire", 0, live(1));
		Game.press(Game.FIRE);
		assertEquals(1, live(1));
		Game.press('0');
		assertEquals("armed", 4, Game.player().mode);
		Game.press('0');
		assertTrue(GameState.rocketsFlying);
		assertEquals(2, live(2));
		GameState.fireMode = 0;
	}

	/**
	 * The right soft key toggles pause, which freezes missionFrame. The left soft key leaves with
	 * continue enabled, and fire on item 0 then resumes the same mission.
	 */
	@Test
	public void pauseResumeAndExitToTheMenuWhoseFirstItemContinues() {
		Game.newGame(0);
		Game.press(Game.SOFT_RIGHT);
		int frame = GameState.missionFrame;
		Game.sleep(300);
		assertEquals("paused", frame, GameState.missionFrame);
		Game.press(Game.SOFT_RIGHT);
		Game.sleep(300);
		assertTrue("resumed", GameState.missionFrame > frame);
		Game.press(Game.SOFT_LEFT);
		assertEquals(0, GameState.screenMode);
		assertTrue(GameState.menuController.continueEnabled);
		frame = GameState.missionFrame;
		Game.press(Game.FIRE);
		assertEquals("back in the same mission", 1, GameState.screenMode);
		Game.sleep(200);
		assertTrue(GameState.missionFrame > frame);
	}

	/**
	 * Sums alive over the layer, which the tests treat as a count of live actors; PlayRulesTest
	 * uses it too.
	 */
	static int live(int layer) {
		int count = 0;
		for (Actor actor : GameState.playField.actors[layer]) {
			count += actor.alive;
		}
		return count;
	}
}
