import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The high-score table: five scores with their names, best first, kept in a RecordStore.
 */
final class NavigationManager {

	private static final String STORE = "scores";

	/**
	 * The rank TitleScreen.resetGame is testing, and the score it qualified at pendingRank.
	 */
	int index;
	int pendingScore;
	int pendingRank;

	int[] scores = new int[5];
	String[] names = new String[5];

	/**
	 * Starts from the saved table, or an empty one when none is saved.
	 */
	public NavigationManager() {

		// Defaults first, so a missing store leaves an empty table and a short record leaves the
		// unread rows empty.
		reset();

		try {
			RecordStore store = RecordStore.openRecordStore( STORE, false );
			// The table is always record 1, the only record submit writes into a fresh store.
			DataInputStream din = new DataInputStream( new ByteArrayInputStream( store.getRecord( 1 ) ) );

			for ( int i = 0; i < 5; ++i ) {
				scores[i] = din.readInt();
				names[i] = din.readUTF();
			}
			store.closeRecordStore();

		} catch ( Exception e ) {
		}
	}

	/**
	 * Saves the table, replacing what was saved before.
	 */
	public final void submit() {

		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream( bytes );

			for ( int i = 0; i < 5; ++i ) {
				dout.writeInt( scores[i] );
				dout.writeUTF( names[i] );
			}

			try {
				// Deleting first keeps a single record, which a fresh store numbers 1; the failure
				// when no store exists yet is ignored.
				RecordStore.deleteRecordStore( STORE );
			} catch ( Exception e ) {
			}

			RecordStore store = RecordStore.openRecordStore( STORE, true );
			store.addRecord( bytes.toByteArray(), 0, bytes.size() );
			store.closeRecordStore();

		} catch ( Exception e ) {
		}
	}

	/**
	 * Writes the five scores as text into values.
	 */
	public final void show( String[] values ) {

		for ( int i = 0; i < 5; ++i ) {
			values[i] = String.valueOf( scores[i] );
		}
	}

	/**
	 * Empties the table.
	 */
	public final void reset() {

		for ( int i = 0; i < 5; ++i ) {
			scores[i] = 0;
			names[i] = "---";
		}
	}

	/**
	 * Puts pendingScore in at pendingRank under the name, moving the lower rows down one.
	 */
	public final void setName( String name ) {

		// Bottom up, so each row is copied before it is overwritten; row 4 drops out. pendingRank
		// 1 moves rows 1 to 3 down to 2 to 4.
		for ( int i = 4; i > pendingRank; --i ) {
			scores[i] = scores[i - 1];
			names[i] = names[i - 1];
		}
		scores[pendingRank] = pendingScore;
		names[pendingRank] = name;
	}

} // NavigationManager
