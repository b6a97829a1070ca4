package unnamed;

import com.quanorix.ems2.core.EmsApplication;

/**
 * The app's texts from its resources.
 */
public class ResourceStrings {

	public static String getString(int resId) {
		return ServiceLocator.get(EmsApplication.class).getString(resId);
	}
}
