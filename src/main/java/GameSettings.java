import javax.microedition.lcdui.Graphics;

/**
 * The screen fades: black lines laid over the play area in eight steps, two frames a step.
 */
final class GameSettings {

	public GameSettings() {

		GameState.fade = this;
	}

	/**
	 * Fades in from black, starting at frame start.
	 */
	public final void draw( Graphics g, int t, int start ) {

		// Level 8 at start, one less every two frames: t - start = 6 leaves 5 of every 8 lines
		// black.
		cover( g, 8 - ( t - start ) / 2 );
	}

	/**
	 * Fades out to black, starting at frame start; true once the screen is black.
	 */
	public final boolean update( Graphics g, int t, int start ) {

		if ( t < start ) {
			return false;
		}
		cover( g, ( t - start ) / 2 );
		// Fully black from 16 frames on, when the level reaches 8.
		return t - start >= 16;
	}

	/**
	 * Blackens level lines of every eight: none at 0, all from 8 on.
	 */
	private void cover( Graphics g, int level ) {

		g.setColor( 0 );

		for ( int y = 0; y < GameState.screenHeight && level > 0; ++y ) {
			if ( ( y & 7 ) < level ) {
				g.drawLine( 0, y, GameState.screenWidth - 1, y );
			}
		}
	}

} // GameSettings
