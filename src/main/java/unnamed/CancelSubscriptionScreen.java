package unnamed;

import android.view.View;

import com.quanorix.ems2.R;

/**
 * The screen the cancel-subscription menu item opens.
 */
public class CancelSubscriptionScreen extends ScreenActivity {

	/** The menu item; it asks the store for the subscription and tells the user when there is none to cancel. */
	public static class SubscriptionPage extends MenuItemPage implements AbstractTask.ResultListener {

		@Override
		public void bindToView(View view) {
			super.bindToView(view);
			// The store answers asynchronously and PurchaseManager waits for it, so it runs on the task worker.
			AbstractTask task = new AbstractTask() {
				@Override
				public void execute(Object input) {
					// Result 0 carries the user id, which may be null.
					reportResult(0, new PurchaseManager().fetchUserId());
				}
			};
			task.setResultListener(this);
			// bindToView returns at once, and the answer comes later through onResult.
			RequestDispatcher.execute(task);
		}

		@Override
		public void onResult(int code, Object data) {
			// Only code 0 shows a message. A null user id means there is no subscription to
			// cancel.
			if (code == 0) {
				Launcher.showMessage(data == null ? R.string.activation_no_subscription : R.string.activation_subscription_in_store);
			}
		}
	}

	@Override
	protected Class<?> getPageClass() {
		return SubscriptionPage.class;
	}
}
