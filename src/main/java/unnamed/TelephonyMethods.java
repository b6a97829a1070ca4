package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.quanorix.ems2.core.EmsApplication;

import java.lang.reflect.Method;

/**
 * Structure class for {@link TelephonyManager} methods.
 */
public class TelephonyMethods {
	/**
	 * @return methods for access to {@link TelephonyManager}
	 */
	public static Method[] getPhoneMethods() {
		// A null TelephonyManager yields an empty array instead of a null.
		TelephonyManager telephonyManager = (TelephonyManager) ServiceLocator
				.get(EmsApplication.class).getSystemService(
						Context.TELEPHONY_SERVICE);
		// access to telephony management methods
		return telephonyManager == null ? new Method[0]
				: Reflection.getDeclaredMethods(telephonyManager);
	}
}
