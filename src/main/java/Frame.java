import javax.microedition.lcdui.Image;

/**
 * One image of a sheet, with half its size, which actors use as their extent.
 */
final class Frame {

	Image image;
	int frameWidth;
	int frameHeight;

	public final void load( String path ) {

		try {
			image = Image.createImage( path );
			// Half sizes, so hit tests compare centre distance with their sums.
			frameWidth = image.getWidth() / 2;
			frameHeight = image.getHeight() / 2;

		} catch ( Exception e ) {
		}
	}

} // Frame
