import java.io.DataInputStream;

/**
 * The spawner: a mission's spawn list, played along the mission's frame count.
 */
final class Menu {

	/**
	 * Eight bytes an entry, in order of frame: the frame (two bytes), type, x, y (pixels on the
	 * board), heading, speed and script group.
	 */
	byte[] entries = new byte[0];
	int next;

	public Menu() {

		GameState.spawner = this;
	}

	/**
	 * Loads a spawn list: its length in bytes, then the entries.
	 */
	public final void load( String name ) {

		entries = new byte[0];
		next = 0;

		try {
			DataInputStream din = new DataInputStream( getClass().getResourceAsStream( new StringBuffer( "/scripts/" ).append( name ).toString() ) );

			entries = new byte[ din.readUnsignedShort() ];
			din.readFully( entries );
			din.close();

		} catch ( Exception e ) {
		}
	}

	/**
	 * Spawns each entry due by frame t into a free actor of its type's layer.
	 */
	public final void update( int t ) {

		// next + 7 < length requires a whole eight-byte entry; the frame is big-endian unsigned,
		// so 0x01 0x2C is due at frame 300. All entries already due spawn in this same frame.
		while ( next + 7 < entries.length && ( ( entries[next] & 0xFF ) << 8 | ( entries[next + 1] & 0xFF ) ) <= t ) {

			byte type = entries[next + 2];
			Actor actor = GameState.playField.findFree( GameState.playField.types[type].layer );

			// With the layer full, the entry is dropped and not retried.
			if ( actor != null ) {
				actor.spawn( entries[next + 3], entries[next + 4], entries[next + 5], entries[next + 5], entries[next + 6], type, entries[next + 7], 0, (byte) -1, (byte) 0, GameState.playField.freeSlot );
			}
			next += 8;
		}
	}

} // Menu
