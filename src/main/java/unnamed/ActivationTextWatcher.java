package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Tells the activation page to check again whether its step is complete after each edit of a field.
 */
public class ActivationTextWatcher implements TextWatcher {
	private final ActivationPage page;

	public ActivationTextWatcher(ActivationPage page) {
		this.page = page;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		page.updateSubmitState();
	}
}
