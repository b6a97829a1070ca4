package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a callback on the main thread after a delay.
 */
public class Throttle {

	public interface Callback {
		void onDelayed();
	}

	/**
	 * Each call posts a new run; nothing cancels or merges the earlier ones.
	 */
	public static void schedule(final Callback callback, int delayMs) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				callback.onDelayed();
			}
		}, delayMs);
	}
}
