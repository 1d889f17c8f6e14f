import javax.microedition.lcdui.Font;

final class GameState {

	static boolean muted = false;

	/**
	 * Screen size in pixels; other fields such as HighScoreTable.slideSpeed read it when they are
	 * created, so later changes do not reach them.
	 */
	static int screenWidth = 128;
	static int screenHeight = 128;

	static int canvasWidth = 0;
	static int canvasHeight = 0;

	static byte partCount = 0x10;
	static byte cellHeight = 0x10;

	static byte typeCount = 0x28;
	static byte sheetCount = 0x28;
	
	static byte gridDepth = 0x28;

	static byte slotCount = 18;
	/**
	 * Evaluated once at class load: 9*16 + 6*16 + 25 = 265.
	 */
	static int panelHeight = 9*partCount + 6*cellHeight + 25;
	
	static int  pieceIndex = 0;
	static int[] pieceColors = { 0, 0, 0, 0 };
	static int     pieceRotation = 0;
	
	static byte pieceX = 0;
	static byte missionCount = 0;
	
	static byte splashDelay = 0x14;
	/**
	 * A long, unlike the byte timing fields around it.
	 */
	static long frameMillis = 0x32;
	static byte fireMode = 0;
	
	static byte livesOption = 0;
	static byte difficulty = 0;
	
	static int[] steerOffset = new int[2];

	static boolean gameOver = false;


	static byte steerEnabled = 0;
	static byte fireEnabled = 0;
	static byte playerHittable = 0;
	static byte blinkTick = 0;
	
	static byte steerSpeed = 0x30;
	static byte startLevel = 0;
	static byte animLeft = 1;
	
	static byte animRight = 2;
	static byte animUp = 1;
	static byte animDown = 2;
	
	static byte steeringMode = 0;
	static byte flyIn = 0;
	
	static int kills = 0;
	static byte lives = 3;
	
	static byte pauseState = 0;
	
	static byte menuIndex = 0;
	static byte fireInterval = 0;
	static byte fireHeldFrames = 0;
	
	static byte screenMode = 0;

	static byte currentStage = 0;
	static boolean fadingOut = false;

	static int fadeOutStart = 0;
	static int missionFrame = 0;

	static boolean targetsDestroyed = false;

	/**
	 * State of a running game: gameRunning is set while a game is running, missionComplete once
	 * a mission's targets are destroyed, and stageEnded once a mission is won or lost; stageTimer
	 * counts the frames since then, and stageCounter is the frame on which the ending is acted on.
	 */
	static boolean missionComplete = false;
	static boolean stageEnded = false;
	static boolean gameRunning = false;
	static int stageCounter = 0;
	static int stageTimer = 0;

	static boolean rocketsFlying = false;
	static boolean vibrationEnabled = false;
	static boolean showHints = true;

	static int nextUid = 0;

	static Font titleFont;
	static Font smallFont;

	static int titleBaseline = 0;
	static int helpLineHeight = 0;
	static int menuLineHeight = 0;

	static boolean keyUpHeld = false;
	static boolean keyDownHeld = false;
	static boolean keyLeftHeld = false;
	static boolean keyRightHeld = false;
	
	static boolean keyFireHeld = false;
	static boolean keyLeftPulse = false;
	static boolean keyRightPulse = false;

	/**
	 * Shared singletons; each constructor that fills one must run before code that reads it.
	 */
	static TitleScreen titleScreen;
	static Background board;
	static Battlefield playField;
	static Loader loader;
	static RotationTable rotationTable;
	static Input input;
	static Menu spawner;
	static GameCanvas canvas;
	static GameSettings fade;
	static MenuController menuController;

	static int textColor = 0xFFFFFF;
	/**
	 * The briefing screen's colours, 0xRRGGBB.
	 */
	static int colorTan = 0xC79D7C;
	static int colorBrown = 0x966450;
	static int colorDarkBrown = 0x64503C;
	
	static int fadeStep = 0;
	static int highlightColor = 0;
	static boolean loading = false;
	static boolean loaded = false;
	static int loadProgress = 0;

} // GameState
