import javax.microedition.lcdui.Font;

final class GameState {

	static boolean muted = false;

	/**
	 * Screen size in pixels; other fields such as HighScoreTable.slideSpeed read it when they are
	 * created, so later changes do not reach them.
	 */
	static int screenWidth = 128;
	static int screenHeight = 128;

	static int frameCount = 0;
	static int tickCount = 0;

	static byte cellWidth = 0x10;
	static byte cellHeight = 0x10;

	static byte gridWidth = 0x28;
	static byte gridHeight = 0x28;
	
	static byte gridDepth = 0x28;

	static byte rowHeight = 18;
	/**
	 * Evaluated once at class load: 9*16 + 6*16 + 25 = 265.
	 */
	static int panelHeight = 9*cellWidth + 6*cellHeight + 25;
	
	static int  pieceIndex = 0;
	static int[] pieceColors = { 0, 0, 0, 0 };
	static int     pieceRotation = 0;
	
	static byte pieceX = 0;
	static byte pieceY = 0;
	
	static byte dropDelay = 0x14;
	/**
	 * A long, unlike the byte timing fields around it.
	 */
	static long timeLimit = 0x32;
	static byte lockDelay = 0;
	
	static byte softDropSpeed = 0;
	static byte hardDropSpeed = 0;
	
	static int[] pieceOffset = new int[2];

	static boolean gameOver = false;


	static byte levelUpRows = 0;
	static byte linesCleared = 0;
	static byte combo = 0;
	static byte bonusScore = 0;
	
	static byte maxLevel = 0x30;
	static byte startLevel = 0;
	static byte minLevel = 1;
	
	static byte maxCombo = 2;
	static byte comboStep = 1;
	static byte comboBonus = 2;
	
	static byte comboCount = 0;
	static byte lastAction = 0;
	
	static int level = 0;
	static byte lives = 3;
	
	static byte pauseState = 0;
	
	static byte menuIndex = 0;
	static byte cursorX = 0;
	static byte cursorY = 0;
	
	static byte selectedItem = 0;

	static byte currentStage = 0;
	static boolean stageStarted = false;

	static int stageIndex = 0;
	static int stageBase = 0;

	static boolean cheatActivated = false;

	/**
	 * State of a running game: quitRequested is set while a game is running, missionComplete once
	 * a mission's targets are destroyed, and stageEnded once a mission is won or lost; stageTimer
	 * counts the frames since then, and stageCounter is the frame on which the ending is acted on.
	 */
	static boolean missionComplete = false;
	static boolean stageEnded = false;
	static boolean quitRequested = false;
	static int stageCounter = 0;
	static int stageTimer = 0;

	static boolean soundEnabled = false;
	static boolean vibrationEnabled = false;
	static boolean showHints = true;

	static int highScore = 0;

	static Font titleFont;
	static Font smallFont;

	static int musicVolume = 0;
	static int sfxVolume = 0;
	static int brightness = 0;

	static boolean keyLeftHeld = false;
	static boolean keyRightHeld = false;
	static boolean keyUpHeld = false;
	static boolean keyDownHeld = false;
	
	static boolean keyFireHeld = false;
	static boolean keyPauseHeld = false;
	static boolean keyMenuHeld = false;

	/**
	 * Shared singletons; each constructor that fills one must run before code that reads it.
	 */
	static TitleScreen titleScreen;
	static Background board;
	static Battlefield playField;
	static Loader loader;
	static RotationTable rotationTable;
	static Input input;
	static Menu menu;
	static GameCanvas toolbar;
	static GameSettings player;
	static MenuController scoreBoard;

	static int textColor = 0xFFFFFF;
	/**
	 * Colours are 0xRRGGBB values despite their names.
	 */
	static int colorBlue = 0xC79D7C;
	static int colorDarkBlue = 0x966450;
	static int colorGrey = 0x64503C;
	
	static int fadeStep = 0;
	static int fadeTarget = 0;
	static boolean fadeActive = false;
	static boolean transitionDone = false;
	static int pendingAction = 0;

} // GameState
