/**
 * A soft-key binding. GameCanvas keeps the buttons and tells them apart by identity.
 */
final class MenuButton {

	GameCanvas canvas;
	String label;

	/**
	 * Buttons are matched by identity, so two with the same label stay distinct.
	 */
	MenuButton( GameCanvas canvas, String label ) {

		this.canvas = canvas;
		this.label = label;
	}

} // MenuButton
