package unnamed;

import com.quanorix.ems2.nativeapi.common.Version;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The version of the detection modules: the engine's build and the day they were last updated.
 */
public class VirusDbInfo {

	/** The modules were updated now. */
	public static void markUpdated() {
		SettingsRegistry.set(SettingKey.virusDbUpdateTime, Clock.currentTimeMillis());
	}

	/** The engine's build, followed by the day of the last update (yyyyMMdd) once there was one. */
	public static String getVersion() {
		long updated = SettingsRegistry.get(SettingKey.virusDbUpdateTime);
		// Locale.US keeps the digits Latin on every device, and the day is taken in the device's
		// time zone. A time of 0 or less shows the build alone.
		return Version.getBuild() + (updated > 0 ? " (" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(updated)) + ")" : "");
	}
}
