/**
 * The view onto the map, moved each frame by the speed the mission program sets.
 */
final class Camera {

	/**
	 * The top-left corner of the view on the map, in 1/16 pixel.
	 */
	int[] offset = new int[2];

	/**
	 * How far the map moved on screen in the last frame, in 1/16 pixel.
	 */
	int[] cameraShift = new int[2];

	/**
	 * Movement per frame in 1/16 pixel, set by ScriptRunner.run.
	 */
	int[] speed = new int[2];

	/**
	 * Moves the view one frame, stopping at the map's edges, and counts the frame.
	 */
	public final void resume() {

		Background board = GameState.board;

		for ( int axis = 0; axis < 2; ++axis ) {

			// The furthest offset that still fills the view: 20 columns of 16 under a 240-wide
			// view give (320 - 240) << 4 = 1280. A map smaller than the view gives a negative
			// limit, and the view is then held at 0.
			int limit = ( axis == 0 ? board.tileMap[0].length * board.gridSize - board.width
					: board.tileMap.length * board.gridSize - board.height ) << 4;
			int before = offset[axis];
			offset[axis] += speed[axis];

			if ( offset[axis] > limit )				offset[axis] = limit;
			if ( offset[axis] < 0 )					offset[axis] = 0;

			// Opposite in sign to the view's movement, since the map moves the other way on
			// screen.
			cameraShift[axis] = before - offset[axis];
		}

		Background.scrollX = offset[0];
		Background.scrollY = offset[1];
		++board.frame;
	}

} // Camera
