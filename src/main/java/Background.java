import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The mission's map under the play area. Actors live in board coordinates with the origin at the
 * board's centre; the camera says which part of the map lies under the board.
 */
final class Background {

	int width;
	int height;

	/**
	 * A map cell in pixels; a power of two, since Actor masks with gridSize - 1.
	 */
	int gridSize = 16;

	byte[][] tileMap = new byte[1][1];

	/**
	 * Per tile: the low four bits mark its solid quarters; under 16 the tile is deadly, from 16 on
	 * it only blocks.
	 */
	byte[] tileFlags = new byte[1];
	int[] tileColors = new int[1];

	Camera camera;

	/**
	 * Frames since the map was loaded; the mission program is timed by it.
	 */
	int frame;

	/**
	 * The camera position in 1/16 pixel, which actors that keep their place on the map follow.
	 */
	static int scrollX;
	static int scrollY;

	public Background() {

		GameState.board = this;
		width = GameState.screenWidth;
		height = GameState.screenHeight;
		camera = new Camera();
	}

	/**
	 * Reads a map: the steering mode, the cell size, the columns and rows, the tiles' flags and
	 * colours, then one tile index a cell. A vertical map starts at its bottom, a horizontal one
	 * at its left end.
	 */
	public final void load( String name ) {

		try {
			// A failed read is swallowed and leaves what was read so far; the frame count and the
			// camera are reset below regardless.
			DataInputStream din = new DataInputStream( getClass().getResourceAsStream( new StringBuffer( "/scripts/" ).append( name ).toString() ) );

			GameState.steeringMode = din.readByte();
			// Read unsigned, 0 to 255; the file has to give a power of two, as gridSize requires.
			gridSize = din.readUnsignedByte();
			int columns = din.readUnsignedByte();
			int rows = din.readUnsignedByte();
			int tiles = din.readUnsignedByte();

			tileFlags = new byte[tiles];
			tileColors = new int[tiles];

			for ( int i = 0; i < tiles; ++i ) {
				tileFlags[i] = din.readByte();
				tileColors[i] = din.readInt();
			}

			tileMap = new byte[rows][columns];

			for ( int r = 0; r < rows; ++r ) {
				// Top row first, exactly columns bytes a row, one tile index a cell.
				din.readFully( tileMap[r] );
			}
			din.close();

		} catch ( Exception e ) {
		}

		frame = 0;
		camera.speed[0] = 0;
		camera.speed[1] = 0;
		camera.cameraShift[0] = 0;
		camera.cameraShift[1] = 0;
		camera.offset[0] = 0;
		camera.offset[1] = 0;

		if ( GameState.steeringMode == 0 ) {
			// Puts the view at the map's bottom: 40 rows of 16 pixels under a 320-high view give
			// (640 - 320) << 4 = 5120.
			camera.offset[1] = ( tileMap.length * gridSize - height ) << 4;
		}

		// Actors read the scroll from these statics, so they must match the camera from the first
		// frame.
		scrollX = camera.offset[0];
		scrollY = camera.offset[1];
	}

	/**
	 * Fills each visible map cell with its tile's colour.
	 */
	public final void draw( Graphics g ) {

		// >> 4 turns 1/16 pixel into whole pixels.
		int left = camera.offset[0] >> 4;
		int top = camera.offset[1] >> 4;

		// Starts at the row the view's top cuts and stops at the map's end or past the view's
		// bottom; top 40 with 16-pixel cells starts at row 2, drawn from y = -8.
		for ( int r = top / gridSize; r < tileMap.length && r * gridSize < top + height; ++r ) {

			for ( int c = left / gridSize; c < tileMap[r].length && c * gridSize < left + width; ++c ) {

				g.setColor( tileColors[ tileMap[r][c] ] );
				g.fillRect( c * gridSize - left, r * gridSize - top, gridSize, gridSize );
			}
		}
	}

	/**
	 * Blackens the play area behind the menus.
	 */
	public static void clear( Graphics g ) {

		g.setColor( 0 );
		g.fillRect( 0, 0, GameState.screenWidth, GameState.screenHeight );
	}

} // Background
