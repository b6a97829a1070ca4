package unnamed;

/**
 * A panel of buttons, reporting which one was clicked.
 */
public final class ButtonPanel {

	public interface ButtonListener {
		void onButtonClicked(int buttonId);
	}

	/**
	 * Cannot be instantiated; the class only holds the listener interface.
	 */
	private ButtonPanel() {
	}
}
