import javax.microedition.lcdui.Image;

/**
 * The menus' texts and state: GameCanvas draws them in paint() and moves through them in run().
 */
final class MenuController {

	// Soft-key labels; resumeLabel is also the menu's continue item.
	String startLabel = "Select";
	String pauseLabel = "Pause";
	String resumeLabel = "Continue";
	String exitLabel = "Exit";

	String titleText = "Eight Missions";
	String hintText = "Loading...";
	String namePrompt = "Enter your name";

	/**
	 * The option rows; the last is the way back.
	 */
	String[] optionLabels = { "Difficulty", "Lives", "Fire", "Back" };
	String[] menuItems = { "New game", "Options", "High scores", "Help", "Exit" };

	// Values of the options: enemy fire (GameState.difficulty), lives (livesOption) and
	// fire mode (fireMode).
	String[] difficultyLabels = { "Normal", "Hard", "Easy" };
	/**
	 * Indexed by livesOption: 0 gives 3 lives, 1 gives 5, 2 gives 1, as the tests expect.
	 */
	String[] livesLabels = { "3", "5", "1" };
	String[] fireModeLabels = { "Auto", "Press" };

	String[] scoreMenuItems = { "View", "Reset", "Back" };

	String[] helpLines = {
		"Eight missions wait.",
		"Each briefing names",
		"the target: destroy",
		"enough of them and",
		"the mission is won.",
		"",
		"Arrows or 2 4 6 8:",
		"steer the plane.",
		"Fire: shoot. With the",
		"fire mode Auto, hold",
		"it; with Press, press",
		"it for each shot.",
		"0: arm, then launch",
		"the wing rockets.",
		"",
		"Dark walls are deadly,",
		"grey walls block.",
		"Enemy fire and",
		"collisions cost",
		"health; at none left",
		"a life is lost.",
		"",
		"Left soft key: menu in",
		"play, or select. Right",
		"soft key: pause in",
		"play, or back.",
	};

	String[] scoreLabels = { "1.", "2.", "3.", "4.", "5." };
	String[] scoreValues = new String[5];

	/**
	 * 0 title, 1 main menu, 2 options, 3 scores menu, 4 help, 5 score table, 6 name entry, 99 a
	 * new game about to start.
	 */
	int state = 0;
	int stateTimer = 0;

	int logoX, logoY, logoWidth, logoHeight;

	int selected = 0;
	int row = 0;

	// Help scrolling and drawing.
	int lineIndex, lineY, topLine, lineCount, maxTop;

	// Name entry: the character chosen and the position it goes to.
	int charIndex = 0;
	int charPos = 0;

	boolean continueEnabled = false;

	Image titleImage;
	Image logoImage;

	NavigationManager entry = new NavigationManager();

	/**
	 * Three characters; charPos says which one is replaced next.
	 */
	StringBuffer nameBuffer = new StringBuffer( "A--" );

	/**
	 * charIndex indexes this list of 38, so 0 is A, 1 is B and 2 is C.
	 */
	char[] chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-.".toCharArray();

	public MenuController() {

		GameState.menuController = this;
		// Fixed at the help text's length; it changes only if helpLines is replaced.
		lineCount = helpLines.length;

		try {
			logoImage = Image.createImage( "/title/title.png" );
			// The title shares the logo image; if loading fails, both stay null and the logo size
			// stays 0.
			titleImage = logoImage;
			logoWidth = logoImage.getWidth();
			logoHeight = logoImage.getHeight();

		} catch ( Exception e ) {
		}
	}

} // MenuController
