package unnamed;

import com.quanorix.ems2.nativeapi.common.UtilityModule;

import unnamed.Licensing.License;
import unnamed.Licensing.LicenseType;

/**
 * The licence activation stored, kept in the settings: its type, user name, password (the licence
 * key) and the licence file. It counts only while the native licence check accepts it.
 */
public class LicenseStore {

	/** A licence of this type is stored, whether or not the licence check accepts it. */
	public static boolean hasLicense(LicenseType type) {
		// Compared with the enum's name, so the stored type must be spelled exactly as LicenseType
		// names it, and a user name must be set.
		return type.name().equals(SettingsRegistry.get(SettingKey.LICENSE_TYPE)) && !StringUtils.isEmpty(getUsername());
	}

	/** The stored licence of this type, or null. */
	public static License getLicense(LicenseType type) {
		return hasLicense(type) ? new License(getUsername(), getLicenseKey()) : null;
	}

	/** A licence is stored and the native licence check accepts its file for this device. */
	public static boolean isLicensed() {
		// The cheap setting checks come first; the native check runs only when a type and a user
		// name are stored.
		return !StringUtils.isEmpty(SettingsRegistry.get(SettingKey.LICENSE_TYPE)) && !StringUtils.isEmpty(getUsername())
				&& UtilityModule.checkLicense(SettingsRegistry.get(SettingKey.LICENSE_FILE), ActivationRequests.getEncodedDeviceId(), getLicenseKey()).isOk();
	}

	/** The type of the licence in force: the stored one while it is licensed, else FREE. */
	public static LicenseType getLicenseType() {
		// valueOf runs only after isLicensed, so the type is never empty here; a stored name that
		// is no LicenseType throws.
		return isLicensed() ? LicenseType.valueOf(SettingsRegistry.get(SettingKey.LICENSE_TYPE)) : LicenseType.FREE;
	}

	/** The type of the stored licence, checked or not (FREE when none is stored), for reports. */
	public static LicenseType getLicenseInfo() {
		// Only PREMIUM is looked for, so any other stored type reports FREE.
		return hasLicense(LicenseType.PREMIUM) ? LicenseType.PREMIUM : LicenseType.FREE;
	}

	public static String getUsername() {
		return SettingsRegistry.get(SettingKey.LICENSE_USERNAME);
	}

	public static String getLicenseKey() {
		return SettingsRegistry.get(SettingKey.LICENSE_PASSWORD);
	}

	/** The product code of the licence in force. */
	public static long getProductId() {
		// Goes through getLicenseType, so each call runs the native licence check.
		return ProductSettings.getInstance().getProductCode(getLicenseType());
	}
}
