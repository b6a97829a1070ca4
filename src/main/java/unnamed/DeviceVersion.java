package unnamed;

import android.os.Build;
import android.os.Environment;

import com.quanorix.ems2.nativeapi.common.SecurityModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Facts about the device's platform.
 */
public class DeviceVersion {

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean isAtLeast(int sdkVersion) {
		return getSdkVersion() >= sdkVersion;
	}

	/** Packs the files, each under its own name, into a new zip archive. */
	public static void zipFiles(List<String> files, String zipPath) {
		ZipOutputStream zip = null;
		try {
			zip = new ZipOutputStream(new FileOutputStream(zipPath));
			for (String file : files) {
				zip.putNextEntry(new ZipEntry(new File(file).getName()));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0; ) {
						zip.write(buffer, 0, n);
					}
				} finally {
					StreamUtils.closeQuietly(in);
				}
			}
		} catch (IOException e) {
			Logger.log(16, DeviceVersion.class, new Object[]{e});
		} finally {
			StreamUtils.closeQuietly(zip);
		}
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
