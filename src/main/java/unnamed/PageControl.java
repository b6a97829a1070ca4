package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * One step of a wizard: the screen's actions go on only once the step says it is complete.
 */
public class PageControl extends BaseLayoutPage {
	private boolean complete;
	/**
	 * Null until bindToView. Before then, setComplete only records the flag and does not refresh
	 * the host's menu.
	 */
	private View view;

	@Override
	public void bindToView(View view) {
		super.bindToView(view);
		this.view = view;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
		// The host asks isComplete again when it rebuilds its actions.
		if (view != null && view.getContext() instanceof Activity) {
			((Activity) view.getContext()).invalidateOptionsMenu();
		}
	}

	public boolean isComplete() {
		return complete;
	}
}
