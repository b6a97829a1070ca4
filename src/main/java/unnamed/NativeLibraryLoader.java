/*
 * Loads a named native library from the app's private "lib" directory, extracting it from the
 * APK's ABI folder when no copy is there yet. When a copy exists it is loaded first, then the
 * build number from Version is compared with the one in the lib<name>.ver asset, and a mismatch
 * re-extracts the file and kills the process. If no path load succeeds, the plain
 * System.loadLibrary lookup by name is tried. Only the static load method is public, and each call
 * makes a fresh instance holding the context and name.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.quanorix.ems2.nativeapi.common.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads a native library, extracting it from the APK when it is missing or its version does not match
 */
public class NativeLibraryLoader {

	private final Context context;
	private final String libName;

	public static boolean load(Context context, String libName) {
		return new NativeLibraryLoader(context, libName).doLoad();
	}

	private NativeLibraryLoader(Context context, String libName) {
		this.context = context;
		this.libName = libName;
	}

	/**
	 * An existing copy is loaded first; a version mismatch re-extracts the library and kills the
	 * process, so the next start loads the new file. A failed extraction keeps the process running.
	 */
	private boolean doLoad() {
		boolean loaded = false;

		try {
			File targetLibFile = getLibFile();
			if (!targetLibFile.exists()) {
				extractLibrary();
				loaded = loadLibraryByPath(targetLibFile.getAbsolutePath());
			} else {
				loaded = loadLibraryByPath(targetLibFile.getAbsolutePath());
				// A library loaded into a process stays loaded, so the new copy can only take
				// effect after a restart. Each version lookup gives 0 on failure: if only one
				// fails they differ and trigger extraction, while if both fail 0 equals 0 and
				// nothing happens.
				if (!isVersionMatching() && extractLibrary()) {
					killProcess();
				}
			}
		} catch (Exception ex) {
			Logger.log(LogFlags.FLAG_ERROR, NativeLibraryLoader.class, "${295}", ex);
		}

		if (!loaded) {
			// Also covers exceptions thrown anywhere in the try above, since loaded is then still
			// false.
			loaded = loadLibraryByName(libName);
		}

		return loaded;
	}

	private File getLibDir() {
		return context.getDir("lib", Context.MODE_PRIVATE);
	}

	private File getLibFile() {
		// System.mapLibraryName turns "foo" into "libfoo.so" on Android, the same name used for
		// the APK entry.
		return new File(getLibDir(), System.mapLibraryName(libName));
	}

	private boolean isVersionMatching() {
		int appVersion = getAppVersion();
		int assetVersion = getAssetVersion();
		return appVersion == assetVersion;
	}

	private int getAppVersion() {
		int appVersion = 0;
		try {
			Version.loadVersion();
			// Stays 0 if loading or reading the version throws, which isVersionMatching treats
			// like any other number.
			appVersion = Version.getBuild();
		} catch (Exception ex) {
			Logger.log(LogFlags.FLAG_ERROR, NativeLibraryLoader.class, "${296}", ex);
		}
		return appVersion;
	}

	private int getAssetVersion() {
		int assetVersion = 0;
		try {
			// For libName "foo" this opens asset "libfoo.ver". readString ends every line with a
			// newline, so the text goes through StringUtils.normalize before parsing, and
			// unparsable text gives 0.
			String libAsset = StringUtils.format(true, "lib%s.ver", libName);
			String checkVersionString = StreamUtils.readString(context.getResources().getAssets().open(libAsset));
			if (checkVersionString != null) {
				checkVersionString = StringUtils.normalize(checkVersionString);
				assetVersion = SafeParser.parseIntOrDefault(checkVersionString, 0);
			}
		} catch (IOException ex) {
			Logger.log(LogFlags.FLAG_ERROR, NativeLibraryLoader.class, "${297}", ex);
		}
		return assetVersion;
	}

	/** True when a new copy of the library was written. */
	private boolean extractLibrary() {
		boolean extracted = false;
		ZipFile zipFile = null;
		try {
			ApplicationInfo appInfo = context.getApplicationInfo();
			// get APK file
			zipFile = new ZipFile(new File(appInfo.sourceDir), ZipFile.OPEN_READ);

			if (zipFile != null) {
				String targetLibraryFileName = System.mapLibraryName(libName);
				// Build.CPU_ABI is the device's primary ABI, so for "foo" this looks up an entry
				// such as "lib/arm64-v8a/libfoo.so"; a missing entry leaves extracted false.
				String zipLibraryFileName = StringUtils.format(true, "lib/%s/%s", Build.CPU_ABI, targetLibraryFileName);
				ZipEntry zipEntry = zipFile.getEntry(zipLibraryFileName);
				if (zipEntry != null) {
					File libFile = getLibFile();
					// remove old file
					libFile.delete();
					// Deleting first makes the copy start from an empty file rather than writing
					// over an old one.
					libFile.createNewFile();
					// decompress and copy to internal storage
					StreamUtils.copyStream(zipFile.getInputStream(zipEntry), new FileOutputStream(libFile));
					// Readable and executable by everyone (ownerOnly false), but writable only by
					// the owner, since the one-argument setWritable is owner-only.
					libFile.setReadable(true, false);
					libFile.setExecutable(true, false);
					libFile.setWritable(true);
					extracted = true;
				}
			}

		} catch (Exception ex) {
			Logger.log(LogFlags.FLAG_ERROR, NativeLibraryLoader.class, "${298}", ex);
		} finally {
			try {
				// Errors while closing are ignored, so they cannot change the result.
				if (zipFile != null) zipFile.close();
			} catch (IOException ex) {
			}
		}
		return extracted;
	}

	private static boolean loadLibraryByName(String libName) {
		boolean success = true;
		try {
			System.loadLibrary(libName);
		} catch (Exception | UnsatisfiedLinkError ex) {
			Logger.log(LogFlags.FLAG_ERROR, NativeLibraryLoader.class, "${299}", ex);
			success = false;
		}
		return success;
	}

	private static boolean loadLibraryByPath(String fullLibraryPath) {
		boolean success = true;
		try {
			System.load(fullLibraryPath);
		} catch (Exception | UnsatisfiedLinkError ex) {
			Logger.log(LogFlags.FLAG_ERROR, NativeLibraryLoader.class, "${300}", ex);
			success = false;
		}
		return success;
	}

	private static void killProcess() {
		// SIGNAL_KILL ends the process at once without running cleanup; the next start finds
		// matching versions and loads the new file.
		android.os.Process.sendSignal(android.os.Process.myPid(), android.os.Process.SIGNAL_KILL);
	}
}
