import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the game canvas once and starts its game loop on its own thread.
 */
public class ampe extends MIDlet {

	/**
	 * Set while the canvas is hidden; GameCanvas.hideNotify and showNotify keep it.
	 */
	boolean paused = false;

	private GameCanvas canvas;

	protected void startApp() {

		paused = false;

		// startApp runs again after each pause; the canvas and its thread are made only the first
		// time.
		if ( canvas == null ) {

			canvas = new GameCanvas( Display.getDisplay( this ) );
			canvas.midlet = this;
			canvas.gameThread = new Thread( canvas );
			canvas.gameThread.start();
		}
	}

	protected void pauseApp() {

		paused = true;
	}

	protected void destroyApp( boolean unconditional ) {
	}

} // ampe
