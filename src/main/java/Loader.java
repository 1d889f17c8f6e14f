import java.io.DataInputStream;

/**
 * Holds the actors' script groups and the current mission's program.
 */
final class Loader {

	/**
	 * Actor scripts by group id; Actor.runScript runs them.
	 */
	ScriptRunner[] scripts = new ScriptRunner[0];

	/**
	 * The mission program, loaded anew for each mission.
	 */
	ScriptRunner script = new ScriptRunner();

	public Loader() {

		GameState.loader = this;
	}

	/**
	 * Reads /sets/groups.set: a count, then each group's code.
	 */
	public final void loadResources() {

		try {
			DataInputStream din = new DataInputStream( getClass().getResourceAsStream( "/sets/groups.set" ) );

			// One count byte, so at most 255 groups; a failed read leaves the unread entries null.
			scripts = new ScriptRunner[ din.readUnsignedByte() ];

			for ( int i = 0; i < scripts.length; ++i ) {
				scripts[i] = new ScriptRunner();
				scripts[i].read( din );
			}
			din.close();

		} catch ( Exception e ) {
		}
	}

} // Loader
