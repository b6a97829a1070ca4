package unnamed;

import android.content.pm.PackageManager;

import com.quanorix.ems2.core.EmsApplication;

/**
 * The app's installed package: its name, version and edition.
 */
public class PackageInfo {

	public static String getPackageName() {
		return ServiceLocator.get(EmsApplication.class).getPackageName();
	}

	public static String getVersionName() {
		try {
			// Read from the installed package each call; versionName itself may be null.
			return ServiceLocator.get(EmsApplication.class).getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty name, which ProductSettings turns into version parts of 0.
			return "";
		}
	}

	/** This build is the free edition of the product. */
	public static boolean isFree() {
		// Read from the shared ProductSettings, not from the installed package.
		return ProductSettings.getInstance().freeEdition;
	}

	/** This build is the one made for a mobile operator. */
	public static boolean isMobileBuild() {
		return ProductSettings.getInstance().mobileBuild;
	}
}
