package unnamed;

import android.os.Build;
import android.os.Environment;

import com.quanorix.ems2.nativeapi.common.SecurityModule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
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
				// Entries are named by file name only. A second file with the same name fails as a
				// duplicate entry, which is logged and leaves a partial archive.
				zip.putNextEntry(new ZipEntry(new File(file).getName()));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[8192];
					// read returns -1 at the end of the file.
					for (int n; (n = in.read(buffer)) > 0; ) {
						zip.write(buffer, 0, n);
					}
				} finally {
					StreamUtils.closeQuietly(in);
				}
			}
		} catch (IOException e) {
			Logger.log(LogFlags.FLAG_ERROR, DeviceVersion.class, new Object[]{e});
		} finally {
			StreamUtils.closeQuietly(zip);
		}
	}

	/** The roots of the media storage. */
	public static Collection<String> getMediaPaths() {
		// Always exactly one root.
		return Collections.singletonList(Environment.getExternalStorageDirectory().getPath());
	}

	/** Reverses SecurityModule.encode. */
	public static String decode(String encoded) {
		// The encoded text is taken as bytes of the default charset, and the decoded bytes are
		// read as UTF-16BE.
		return new String(SecurityModule.decode(encoded.getBytes()), StandardCharsets.UTF_16BE);
	}

	/** The time now, as the support request gives it (yyyy-MM-dd HH:mm:ss, UTC). */
	public static String getTimeValue() {
		// US locale keeps the digits ASCII whatever the device's locale is.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Uses Clock rather than the system clock, so it follows the app's clock.
		return format.format(new Date(Clock.currentTimeMillis()));
	}

	/** What the shell command prints, line by line; empty when it cannot run. */
	public static String runCommand(String shellCommand) {
		StringBuilder output = new StringBuilder();
		BufferedReader reader = null;
		try {
			// Runtime.exec splits the command on whitespace without a shell, so pipes and quotes
			// are not interpreted. Only standard output is read.
			reader = new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec(shellCommand).getInputStream()));
			for (String line; (line = reader.readLine()) != null; ) {
				output.append(line).append('\n');
			}
		} catch (IOException e) {
			Logger.log(LogFlags.FLAG_ERROR, DeviceVersion.class, new Object[]{e});
		} finally {
			StreamUtils.closeQuietly(reader);
		}
		return output.toString();
	}

	public static boolean containsText(String needle, String haystack) {
		// A null haystack gives false, but the needle must not be null.
		return haystack != null && haystack.contains(needle);
	}
}
