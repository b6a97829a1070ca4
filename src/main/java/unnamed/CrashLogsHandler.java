package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The folder of native crash logs: saves a report per crash, reports the logs left by earlier
 * runs, lists and deletes them.
 */
public class CrashLogsHandler {

	private final File dir;

	public CrashLogsHandler(String dir) {
		this.dir = new File(dir);
	}

	/**
	 * Files are never deleted here, so every scan reports them again until deleteAll.
	 */
	public void scanLogs() {
		dir.mkdirs();
		for (String log : listLogs()) {
			reportCrashLog(log);
		}
	}

	/** Reports a crash through the error log, which hands it on to analytics. */
	public void reportCrashLog(String path) {
		Logger.log(LogFlags.FLAG_ERROR | LogFlags.FLAG_NATIVE, CrashLogsHandler.class, "native crash: ", path, "DO_NOT_PRINT_STACK_TRACE");
	}

	public void saveCrashReport(Throwable crash) {
		dir.mkdirs();
		PrintStream out = null;
		try {
			// Named by time in ms, so a second report in the same millisecond overwrites the
			// first.
			out = new PrintStream(new FileOutputStream(new File(dir, System.currentTimeMillis() + ".log")));
			crash.printStackTrace(out);
		} catch (IOException e) {
			Logger.log(LogFlags.FLAG_ERROR, CrashLogsHandler.class, e);
		} finally {
			StreamUtils.closeQuietly(out);
		}
	}

	public void deleteAll() {
		for (String log : listLogs()) {
			new File(log).delete();
		}
	}

	public List<String> listLogs() {
		List<String> logs = new ArrayList<String>();
		// Null when the folder is missing or unreadable, which gives an empty list.
		File[] files = dir.listFiles();
		if (files != null) {
			// Sorted by path; names with equal digit counts come out oldest first.
			Arrays.sort(files);
			for (File file : files) {
				logs.add(file.getAbsolutePath());
			}
		}
		return logs;
	}
}
