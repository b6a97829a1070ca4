package unnamed;

import com.quanorix.ems2.R;
import com.quanorix.ems2.gui.common.controllers.ActionButton;
import com.quanorix.ems2.gui.common.fragments.PageFragment;

/**
 * A licence screen's page: its content and Submit, which sends the page's request to the activation
 * server and tells the user on screen how the server answered. No licence is stored from here.
 */
public abstract class ActivationRequestPage extends BasePage implements PageContent, AbstractTask.ResultListener {
	private final BaseLayoutPage controller;

	protected ActivationRequestPage(BaseLayoutPage controller) {
		this.controller = controller;
	}

	/** The request that Submit sends, built from what the page shows now. */
	protected abstract String buildRequest();

	@Override
	public BaseLayoutPage getController() {
		return controller;
	}

	@Override
	public void onAttach(PageFragment fragment) {
		super.onAttach(fragment);
		// Submit is the only action button, shown without an icon.
		setActionButtons(new ActionButton(R.id.submit_button, 0, R.string.common_submit));
	}

	@Override
	public void onFragmentClick(int viewId) {
		// Each click starts a new task, and the request is built from the page as it stands at
		// that moment.
		ActivationTask task = new ActivationTask();
		task.setResultListener(this);
		RequestDispatcher.executeWith(task, buildRequest());
	}

	/**
	 * The server's answer (its HTTP status), or -4 when it could not be reached: 403 is its refusal,
	 * anything else a failed activation.
	 */
	@Override
	public void onResult(int code, Object data) {
		// Negative codes other than -4 show no message.
		if (code >= 0 || code == -4) {
			Launcher.showMessage(code == 403 ? R.string.activation_refused : R.string.activation_failed);
		}
	}

	@Override
	public boolean onPageAction(PageAction action) {
		// Every page action counts as handled.
		return true;
	}

	@Override
	public void setCallback(PageCallback callback) {
	}
}
