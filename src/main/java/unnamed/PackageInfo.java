package unnamed;

import com.quanorix.ems2.core.EmsApplication;

/**
 * Facts about this app's package.
 */
public class PackageInfo {

	public static String getPackageName() {
		return ServiceLocator.get(EmsApplication.class).getPackageName();
	}
}
