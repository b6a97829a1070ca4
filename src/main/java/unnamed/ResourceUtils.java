package unnamed;

import com.quanorix.ems2.core.EmsApplication;

/**
 * Texts that depend on a count.
 */
public class ResourceUtils {

	public static String quantityString(int count, int pluralsRes) {
		// count is passed twice: once to pick the plural form, once as the format argument.
		return ServiceLocator.get(EmsApplication.class).getResources().getQuantityString(pluralsRes, count, count);
	}

	/**
	 * As above, but a count of 0 gives the zero text.
	 */
	public static String quantityString(int count, int pluralsRes, int zeroStringRes) {
		return count == 0 ? ResourceStrings.getString(zeroStringRes) : quantityString(count, pluralsRes);
	}
}
