package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Tells its listener after each edit of the field it watches.
 */
public class FieldTextWatcher implements TextWatcher {

	/** Told after each edit of a watched field. */
	public interface Listener {
		void onFieldChanged();
	}

	private final Listener listener;

	/**
	 * The field itself is not kept; the watcher only forwards each edit to the listener.
	 */
	public FieldTextWatcher(EditText field, Listener listener) {
		this.listener = listener;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Called after every change of the text, including changes made in code.
		listener.onFieldChanged();
	}
}
