/**
 * The actors' images: 16 frames for each sheet. A mission loads the sheets of the types its
 * mask selects and frees the others.
 */
final class SpriteSet {

	Frame[][] frames = new Frame[GameState.sheetCount][16];

	/**
	 * The type bits that select a mission's types, one mask a mission.
	 */
	int[] masks = new int[8];

	int mask;
	int bits;
	int row;
	int col;

	boolean[] present = new boolean[GameState.sheetCount];
	boolean[] loaded = new boolean[GameState.sheetCount];

	public SpriteSet() {

		for ( row = 0; row < GameState.sheetCount; ++row ) {
			for ( col = 0; col < 16; ++col ) {
				frames[row][col] = new Frame();
			}
		}

		for ( int i = 0; i < masks.length; ++i ) {
			// Mission i's mask is bit i alone, as in ActorType.lowBits; mission 3 gets 8.
			masks[i] = 1 << i;
		}
	}

} // SpriteSet
