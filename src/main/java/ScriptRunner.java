import java.io.DataInputStream;

/**
 * A piece of byte code. As an actor script group it is run by Actor.runScript, in pairs of
 * opcode and operand. As a mission program it is a list of (frame, x speed, y speed) records
 * that steer the camera, and run() also ends the mission.
 */
final class ScriptRunner {

	byte[] code = new byte[0];
	int endPos;
	boolean running;
	boolean waiting;

	/**
	 * The actor whose script is being run.
	 */
	Actor owner;
	int opcode;
	int operand;

	/**
	 * Reads the code: its length, then its bytes.
	 */
	final void read( DataInputStream din ) throws java.io.IOException {

		// The length is an unsigned short, so code is at most 65535 bytes.
		code = new byte[ din.readUnsignedShort() ];
		din.readFully( code );
		endPos = code.length;
		running = true;
	}

	/**
	 * Loads a mission program and starts the mission clean: no targets destroyed, not ended, and
	 * not over from the game before.
	 */
	public final void load( String path ) {

		try {
			DataInputStream din = new DataInputStream( getClass().getResourceAsStream( path ) );
			read( din );
			din.close();

		} catch ( Exception e ) {
		}

		GameState.targetsDestroyed = false;
		GameState.gameOver = false;
		GameState.missionComplete = false;
		GameState.stageEnded = false;
		GameState.stageTimer = 0;
		GameState.stageCounter = 0;
		GameState.titleScreen.targetKills = 0;
	}

	/**
	 * One frame of the mission: sets the camera's speed where the program names this frame, and
	 * once the targets are destroyed or the game is over, ends the mission after a pause.
	 */
	public final void run( int frame, Camera camera ) {

		// Every record is checked every frame, so a frame listed twice takes the later record's
		// speeds. Speeds are signed bytes, -128 to 127 in 1/16 pixel.
		for ( int p = 0; p + 3 < endPos; p += 4 ) {

			if ( ( ( code[p] & 0xFF ) << 8 | ( code[p + 1] & 0xFF ) ) == frame ) {
				camera.speed[0] = code[p + 2];
				camera.speed[1] = code[p + 3];
			}
		}

		if ( !GameState.stageEnded ) {

			if ( GameState.targetsDestroyed ) {

				GameState.missionComplete = true;
				GameState.stageEnded = true;
				// Frames of pause before the end: 60 after a win, 40 after a game over.
				GameState.stageCounter = 60;

			} else if ( GameState.gameOver ) {

				// A win takes precedence when the targets fall in the same frame the game ends.
				GameState.stageEnded = true;
				GameState.stageCounter = 40;
			}

		} else if ( ++GameState.stageTimer == GameState.stageCounter ) {

			// stageTimer counts from 0, set by load, and is compared with ==, so this runs once,
			// on the stageCounter-th frame after the pause began.
			if ( GameState.missionComplete ) {
				TitleScreen.endMission();
			} else {
				TitleScreen.resetGame();
			}
		}
	}

	/**
	 * The condition of a kind-1 block about the owner: 1, it has come level with or below the
	 * player; 2, the player is within 16 pixels of it across.
	 */
	public final boolean test( int condition ) {

		Actor player = GameState.playField.actors[0][0];

		if ( condition == 1 ) {
			return owner.pos[1] >= player.pos[1];
		}

		if ( condition == 2 ) {
			int dx = owner.pos[0] - player.pos[0];
			// 256 is 16 pixels in 1/16 pixel; both bounds are exclusive.
			return dx > -256 && dx < 256;
		}
		return false;
	}

	/**
	 * The step of one turn from current towards direction, the shorter way round the 128
	 * directions: -1, 0 or +1.
	 */
	public static byte turnStep( int direction, byte current ) {

		// & 0x7F wraps into 0 to 127, and under 64 the way up is shorter: from 126 to 2, (2 - 126)
		// & 127 = 4, so +1. Exactly 64 turns -1.
		int difference = ( direction - current ) & 0x7F;

		if ( difference == 0 ) {
			return 0;
		}
		return (byte) ( difference < 0x40 ? 1 : -1 );
	}

} // ScriptRunner
