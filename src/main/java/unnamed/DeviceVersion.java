package unnamed;

import android.os.Build;
import android.os.Environment;

import com.quanorix.ems2.nativeapi.common.SecurityModule;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;

/**
 * Facts about the device's platform.
 */
public class DeviceVersion {

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/** The roots of the media storage. */
	public static Collection<String> getMediaPaths() {
		return Collections.singletonList(Environment.getExternalStorageDirectory().getPath());
	}

	/** Reverses SecurityModule.encode. */
	public static String decode(String encoded) {
		return new String(SecurityModule.decode(encoded.getBytes()), StandardCharsets.UTF_16BE);
	}
}
