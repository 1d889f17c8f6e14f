import static org.junit.Assert.assertTrue;

import org.microemu.app.Headless;

/**
 * Test helper: runs the MIDlet once in MicroEmulator's headless mode in this JVM, and presses
 * keys on its canvas as a player would.
 */
final class Game {

	// MicroEmulator's key codes.
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static GameCanvas canvas;
	static boolean sawSplash, sawTitle;

	/**
	 * Starts the game if it is not running, and waits for the main menu.
	 */
	static synchronized void start() {
		// Runs once per JVM; later tests share the game already running.
		if (canvas == null) {
			// The system class loader makes the game's classes the same ones these tests read, so
			// its statics are shared.
			Headless.main(new String[] { "--appclassloader", "system", "ampe" });
			waitFor("the canvas", () -> GameState.canvas != null);
			canvas = GameState.canvas;
			sawSplash = GameState.screenMode == 2;
			waitFor("the main menu", () -> {
				MenuController menu = GameState.menuController;
				// The title shows only for a time, so each poll samples it and |= keeps a
				// sighting.
				sawTitle |= GameState.screenMode == 0 && menu.state == 0 && menu.stateTimer > 0;
				return GameState.screenMode == 0 && menu.state == 1;
			});
		}
	}

	/**
	 * From the main menu, moves to the item and selects it.
	 */
	static void select(int item) {
		// RIGHT wraps round the items, so this ends for any item the menu has and never for
		// another.
		while (GameState.menuController.selected != item) {
			press(RIGHT);
		}
		press(FIRE);
	}

	/**
	 * Ends any game as the program does when one is over, and returns to the main menu with no
	 * game to continue.
	 */
	static void toMainMenu() {
		hide();
		if (GameState.screenMode != 0 || GameState.loading || GameState.menuController.continueEnabled) {
			GameState.menuController.continueEnabled = false;
			GameState.kills = 0;
			TitleScreen.resetGame();
			sleep(100);                        // the briefing's loop does not pause: let it see the end
			GameState.loaded = false;
		}
		GameState.menuController.state = 1;
		GameState.menuController.selected = 0;
		show();
	}

	/**
	 * From the main menu, starts a new game at the given mission and waits until the fly-in has
	 * handed control to the player.
	 */
	static void newGame(int stage) {
		GameState.currentStage = (byte) stage;
		select(0);
		waitFor("the briefing's Press Fire", () -> GameState.loaded);
		press(FIRE);
		waitFor("play", () -> GameState.screenMode == 1);
		waitFor("the end of the fly-in", () -> GameState.playerHittable == 1);
	}

	static Actor player() {
		return GameState.playField.actors[0][0];
	}

	/**
	 * Pauses the game loop as the phone does when the canvas is hidden, so that a test can work
	 * on the game's objects alone.
	 */
	static void hide() {
		canvas.hideNotify();
		// Lets the loop finish its current frame first.
		sleep(200);
	}

	static void show() {
		canvas.showNotify();
	}

	static void press(int key) {
		canvas.keyPressed(key);
		// Held long enough for the game loop to see the key in a frame, then given time to see the
		// release.
		sleep(200);
		canvas.keyReleased(key);
		sleep(60);
	}


	static void press(int key, int times) {
		for (int i = 0; i < times; i++) {
			press(key);
		}
	}

	static void hold(int key, int millis) {
		canvas.keyPressed(key);
		sleep(millis);
		canvas.keyReleased(key);
	}

	static void waitFor(String what, java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
