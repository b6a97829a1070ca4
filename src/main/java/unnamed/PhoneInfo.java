package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.quanorix.ems2.core.EmsApplication;

import java.util.Locale;

/**
 * What the phone can do, as the platform tells it.
 */
public class PhoneInfo {

	private static TelephonyManager getTelephony() {
		return (TelephonyManager) ServiceLocator.get(EmsApplication.class).getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The device has a telephony radio. */
	public static boolean hasTelephony() {
		return ServiceLocator.get(EmsApplication.class).getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	/** The device sends and receives SMS. */
	public static boolean isSmsCapable() {
		return getTelephony().isSmsCapable();
	}

	/** The device is a phone on a cellular network, so it can tell when it roams. */
	public static boolean hasPhoneRadio() {
		return getTelephony().getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/** The phone's device id (IMEI or MEID); null on a device without one. */
	public static String getDeviceId() {
		// Needs the READ_PHONE_STATE permission; newer Android versions refuse it to ordinary apps
		// with a SecurityException.
		return getTelephony().getDeviceId();
	}

	/** The country of the SIM's operator, as an upper-case ISO code; empty when unknown. */
	public static String getOperatorCountry() {
		String country = getTelephony().getSimCountryIso();
		// The platform gives a lower-case code, e.g. "us" becomes "US". Locale.US keeps this
		// independent of the user's language: under Turkish rules "id" would become "İD".
		return country == null ? "" : country.toUpperCase(Locale.US);
	}
}
