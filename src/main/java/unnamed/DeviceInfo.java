package unnamed;

import android.os.Build;

import com.quanorix.ems2.core.EmsApplication;

import java.util.Locale;
import java.util.UUID;

/**
 * What the device is: its maker, model, system and locale, and the ids the vendor's servers know
 * it and this installation by.
 */
public class DeviceInfo {

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getDeviceName() {
		return Build.DEVICE;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getFirmwareVersion() {
		return Build.DISPLAY;
	}

	public static String getLocaleCode() {
		// Language and country, such as "en_US".
		return Locale.getDefault().toString();
	}

	/** The platform's id of this device (Android ID). */
	public static String getHardwareId() {
		// EmsApplication must already be registered with the ServiceLocator.
		return android.provider.Settings.Secure.getString(ServiceLocator.get(EmsApplication.class).getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	}

	/** The phone's device id, or on a device without one, its hardware id. */
	public static String getDeviceId() {
		String deviceId = PhoneInfo.getDeviceId();
		// An empty device id falls back to the hardware id.
		return StringUtils.isEmpty(deviceId) ? getHardwareId() : deviceId;
	}

	/** A random id made on first use and kept for as long as the app stays installed. */
	public static synchronized String getInstallationId() {
		String installationId = SettingsRegistry.get(SettingKey.INSTALLATION_ID);
		if (StringUtils.isEmpty(installationId)) {
			installationId = UUID.randomUUID().toString();
			SettingsRegistry.set(SettingKey.INSTALLATION_ID, installationId);
		}
		return installationId;
	}
}
