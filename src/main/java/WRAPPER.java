/**
 * Ends the MIDlet once the game loop has stopped.
 */
final class WRAPPER {

	static void exit( ampe midlet ) {

		// Tells the platform the MIDlet is done; the platform does not call destroyApp after this.
		midlet.notifyDestroyed();
	}

} // WRAPPER
