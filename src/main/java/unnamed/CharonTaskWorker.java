package unnamed;

import com.quanorix.ems2.nativeapi.crashreporting.NativeCrashHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

/**
 * Queues the report files for the vendor in the charon folder of the data directory (one folder
 * per report type) and sends each as the body of a POST to the report server, deleting it once
 * the server took it. Each message it carried out (loading and unloading need nothing here) goes
 * back with result 0.
 */
public class CharonTaskWorker extends AbstractTask {

	private static File queue(String typeKey) {
		// Built by string concatenation, so the data directory path must end in a separator.
		File dir = new File(StoragePaths.getDataDir() + "charon", typeKey);
		// The mkdirs result is not checked, and a folder that already exists is fine.
		dir.mkdirs();
		return dir;
	}

	@SuppressWarnings("unchecked")
	@Override public void execute(Object input) {
		ModuleMessage message = (ModuleMessage) input;
		try {
			switch (message.getType()) {
			case ADD_FILE:
				add((ReportTarget) message.getPayload(), false);
				break;
			case ADD_AND_DELETE_ORIGINAL_FILES:
				for (ReportTarget target : (List<ReportTarget>) message.getPayload()) {
					add(target, true);
				}
				break;
			case ADD_BREAKPAD_DUMPS:
				File dumps = new File(StoragePaths.getDataDir() + NativeCrashHandler.NATIVE_CRASH_LOGS_DIR);
				// Dumps are moved, not copied, so each is queued once. If the dump folder is
				// missing, nothing is queued.
				for (File dump : dumps.isDirectory() ? FileUtils.listFilesPath(dumps.getPath(), true) : Collections.<File>emptyList()) {
					dump.renameTo(new File(queue(""), dump.getName()));
				}
				break;
			case ADD_DUMP_FILE:
				copy(new File((String) message.getPayload()), queue(""));
				break;
			case SEND_FILES:
				// Files are uploaded one by one. The first failure ends the pass, and the files
				// not yet sent stay queued for the next SEND_FILES.
				for (File file : FileUtils.listFilesPath(queue("").getPath(), true)) {
					upload(file);
				}
				break;
			default:
				break;
			}
		} catch (IOException e) {
			// Any I/O error marks the task failed, and no result goes back for the message.
			Logger.log(LogFlags.FLAG_ERROR, CharonTaskWorker.class, new Object[]{e});
			markFailed();
			return;
		}
		// Result 0 carries the message itself, so the sender can tell which request finished.
		reportResult(0, message);
	}

	private static void add(ReportTarget target, boolean deleteOriginal) throws IOException {
		File source = new File(target.getName());
		// A directory is queued file by file, and a plain file is queued on its own.
		for (File file : source.isDirectory() ? FileUtils.listFilesPath(source.getPath(), true) : Collections.singletonList(source)) {
			copy(file, queue(target.getTypeKey()));
		}
		// The original is cleared only after every copy succeeded, because a failed copy throws
		// before this point.
		if (deleteOriginal) {
			target.clear();
		}
	}

	private static void copy(File file, File dir) throws IOException {
		// Files with the same name in one queue overwrite each other.
		StreamUtils.copyStream(new FileInputStream(file), new FileOutputStream(new File(dir, file.getName())));
	}

	private static void upload(File file) throws IOException {
		// Files lying directly in the charon folder are sent with an empty type. All others carry
		// their folder's name as the type.
		String type = file.getParentFile().getName().equals("charon") ? "" : file.getParentFile().getName();
		// Type and name are URL-encoded as UTF-8, so spaces or '&' in them cannot break the query
		// string.
		HttpURLConnection connection = (HttpURLConnection) new URL(SettingsRegistry.get(SettingKey.reportServer) + "?type="
				+ URLEncoder.encode(type, "UTF-8") + "&name=" + URLEncoder.encode(file.getName(), "UTF-8")).openConnection();
		try {
			connection.setDoOutput(true);
			StreamUtils.copyStream(new FileInputStream(file), connection.getOutputStream());
			// Any non-2xx code fails the upload; for example, 404 / 100 = 4. The file then stays
			// queued.
			if (connection.getResponseCode() / 100 != 2) {
				throw new IOException("report server answered " + connection.getResponseCode());
			}
			// Deleted only after the server accepted it, so a failed file is sent again on the
			// next pass.
			file.delete();
		} finally {
			connection.disconnect();
		}
	}
}
