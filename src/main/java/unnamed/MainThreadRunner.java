package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs an action on the main thread after a delay.
 */
public class MainThreadRunner {

	public interface Action {
		void onCheck();
	}

	/**
	 * Bound to the main looper, so the action runs on the main thread whichever thread posts it. A
	 * delay of 0 or less runs it at the loop's next pass.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void post(final Action action, long delayMs) {
		handler.postDelayed(new Runnable() {
			@Override public void run() {
				action.onCheck();
			}
		}, delayMs);
	}
}
