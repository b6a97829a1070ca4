package unnamed;

import android.content.pm.ApplicationInfo;

import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;
import com.quanorix.ems2.core.EmsApplication;
import com.quanorix.ems2.nativeapi.common.NativeInit;
import com.quanorix.ems2.nativeapi.scanner.impl.NativeScanner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes the installed apps' packages for the cloud into cloud_hashes.txt in the data directory
 * ("<package> <sha1>" lines); maintenance also runs the engine's own. While uploads are enabled the
 * hashes are handed to CHARON, which sends them with the reports.
 */
public class CloudMaintenanceTask extends AbstractTask {

	public enum Action {
		CALCULATE_CLOUD_HASHES, RUN_CLOUD_MAINTENANCE
	}

	/**
	 * Volatile because setUploadEnabled may run on a different thread from execute. The default
	 * comes from the send setting.
	 */
	private volatile boolean uploadEnabled = SettingsRegistry.get(SettingKey.sendEnabled);

	public void setUploadEnabled(boolean enabled) {
		uploadEnabled = enabled;
	}

	@Override public void execute(Object input) {
		// Engine maintenance runs only when the native side is initialized. The hashes are
		// recomputed whatever the input.
		if (input == Action.RUN_CLOUD_MAINTENANCE && NativeInit.isInitialized()) {
			NativeScanner.runCloudMaintenance(null, null, 0);
		}
		String path = StoragePaths.getDataDir() + "cloud_hashes.txt";
		StringBuilder hashes = new StringBuilder();
		try {
			for (ApplicationInfo app : ServiceLocator.get(EmsApplication.class).getPackageManager().getInstalledApplications(0)) {
				// Apps with no package path, or whose file is missing, are left out of the list.
				if (app.sourceDir != null && FileUtils.fileExists(app.sourceDir)) {
					hashes.append(app.packageName).append(' ').append(sha1(app.sourceDir)).append('\n');
				}
			}
			// Deleted first because appendToFile appends; without this, lines from the last run
			// would remain.
			new File(path).delete();
			FileUtils.appendToFile(path, hashes.toString());
		} catch (IOException | NoSuchAlgorithmException e) {
			Logger.log(LogFlags.FLAG_ERROR, CloudMaintenanceTask.class, new Object[]{e});
			markFailed();
			return;
		}
		// Reached only on success, because failures return above. A failed run hands nothing to
		// CHARON.
		if (uploadEnabled) {
			CommandDispatcher.sendCommandWithData(ModuleAddress.CHARON, CmdCode.CHARON_ADD_FILE, new ReportTarget(path, ReportTarget.ReportType.UNSPECIFIED));
		}
	}

	private static String sha1(String file) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA1");
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			// read returns -1 at end of stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0; ) {
				digest.update(buffer, 0, n);
			}
		} finally {
			StreamUtils.closeQuietly(in);
		}
		// Signum 1 keeps the digest non-negative. %040x pads with leading zeros so the hash is
		// always 40 hex digits; a digest starting with byte 0x0a prints as "0a…" and not "a…".
		return String.format("%040x", new BigInteger(1, digest.digest()));
	}
}
