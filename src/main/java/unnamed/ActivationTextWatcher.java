package unnamed;

/**
 * Tells the activation page to check again whether its step is complete after each edit of a field.
 */
public class ActivationTextWatcher extends FieldTextWatcher {

	public ActivationTextWatcher(final ActivationPage page) {
		super(null, new Listener() {
			@Override
			public void onFieldChanged() {
				// Each edit re-checks the step, so Submit follows every change of a field.
				page.updateSubmitState();
			}
		});
	}
}
