package unnamed;

/**
 * The listeners of the app's dialogs.
 */
public class Dialogs {

	/** Told the id of the button chosen in the connection error dialog. */
	public interface ConnectionErrorListener extends BaseLayoutPage.OnFragmentClickListener {
	}
}
