/*
 * Checks that the last main-menu item stores the high-score table and then stops the game loop.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The exit item saves the table and ends the MIDlet.
 */
public class ExitTest {

	@Test
	public void exitSavesTheTableAndEndsTheMidlet() {
		Game.start();
		NavigationManager table = GameState.menuController.entry;
		table.scores[0] = 750;
		table.names[0] = "EXT";
		Game.select(4);
		Game.waitFor("the game loop to end", () -> !Game.canvas.gameThread.isAlive());
		// The asserts expect a freshly built table to read back the stored values.
		NavigationManager loaded = new NavigationManager();
		assertEquals(750, loaded.scores[0]);
		assertEquals("EXT", loaded.names[0]);
	}
}
