package unnamed;

import android.provider.Settings;

import com.quanorix.ems2.core.EmsApplication;

/**
 * The system's data-roaming setting.
 */
public class RoamingPolicy {

	/** True when the system lets mobile data run while roaming. */
	public static boolean isActive() {
		// A missing setting reads as 0, so roaming counts as off.
		return Settings.Global.getInt(ServiceLocator.get(EmsApplication.class).getContentResolver(), Settings.Global.DATA_ROAMING, 0) == 1;
	}
}
