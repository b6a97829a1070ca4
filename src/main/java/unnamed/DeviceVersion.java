package unnamed;

import android.os.Build;

/**
 * Facts about the device's platform.
 */
public class DeviceVersion {

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
}
