package unnamed;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.quanorix.ems2.core.EmsApplication;

/**
 * The battery's state, from the system's last battery broadcast.
 */
public class BatteryState {

	private static int getStatus() {
		// Registering a null receiver records nothing and returns the sticky battery intent, or
		// null if none has been broadcast yet.
		Intent battery = ServiceLocator.get(EmsApplication.class).registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// With no intent or no status extra, the status is UNKNOWN, which counts as neither full
		// nor charging.
		return battery == null ? BatteryManager.BATTERY_STATUS_UNKNOWN
				: battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
	}

	public static boolean isFullyCharged() {
		return getStatus() == BatteryManager.BATTERY_STATUS_FULL;
	}

	/** True while the battery charges or, plugged in, stays full. */
	public static boolean isCharging() {
		int status = getStatus();
		return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
	}
}
