/**
 * The player's steering state, and the fly-in that starts each mission and each new life.
 */
final class Input {

	/**
	 * Fly-in progress: frames played, and the speed in 1/16 pixel a frame, which drops by 6 each
	 * frame.
	 */
	int step;
	int speed;

	/**
	 * Keys held this frame: 1 for up or left, 2 for down or right.
	 */
	int dirX;
	int dirY;

	/**
	 * How far from the board's centre the player may go, in 1/16 pixel.
	 */
	int maxX;
	int maxY;

	int fireTimer;
	boolean atCap;
	boolean blocked;

	public Input() {

		GameState.input = this;
	}

	/**
	 * Turns the player's control and fire on or off. Off also puts a new player below the board
	 * (left of it in steering mode 1) and starts the fly-in, during which it cannot be hit.
	 */
	public final void setEnabled( boolean enabled ) {

		// Control and fire are always switched together.
		GameState.steerEnabled = GameState.fireEnabled = (byte) ( enabled ? 1 : 0 );

		if ( !enabled ) {

			Actor player = GameState.playField.actors[0][0];

			if ( GameState.steeringMode == 0 ) {
				// Starts 16 pixels beyond the board's bottom edge (its left edge in mode 1), out
				// of view, heading 64 (32 in mode 1).
				player.spawn( 0, GameState.board.height / 2 + 16, (byte) 64, (byte) 64, (byte) 0, (byte) 0, 0, 0, (byte) -1, (byte) 0, (byte) 0 );
			} else {
				player.spawn( -GameState.board.width / 2 - 16, 0, (byte) 32, (byte) 32, (byte) 0, (byte) 0, 0, 0, (byte) -1, (byte) 0, (byte) 0 );
			}

			// Eight pixels in from each edge: a 240-wide board gives (120 - 8) << 4 = 1792.
			maxX = ( GameState.board.width / 2 - 8 ) << 4;
			maxY = ( GameState.board.height / 2 - 8 ) << 4;
			step = 0;
			speed = 100;
			fireTimer = 0;
			GameState.flyIn = 1;
			GameState.playerHittable = 0;
			GameState.gameOver = false;
		}
	}

	/**
	 * Called with true when the player has died: a life is lost, and with lives left the fly-in
	 * starts again; without, the game is over.
	 */
	public final void loseLife( boolean lifeLost ) {

		if ( lifeLost ) {

			// A count that is already 0 goes negative here and still ends the game.
			--GameState.lives;

			if ( GameState.lives > 0 ) {
				setEnabled( false );
			} else {
				GameState.gameOver = true;
			}
		}
	}

} // Input
