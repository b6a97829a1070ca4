package unnamed;

import java.io.IOException;

/**
 * The debug log: lines appended, by category, to debug_<category>.log in the data directory.
 */
public class DebugLog {

	public enum Category {
		APP_STARTS
	}

	public static void write(String line, Category category) {
		try {
			// The category name is lowercased in the default locale. Each line gets its own
			// newline, and failures are only logged.
			FileUtils.appendToFile(StoragePaths.getDataDir() + "debug_" + category.name().toLowerCase() + ".log", line + "\n");
		} catch (IOException e) {
			Logger.log(LogFlags.FLAG_ERROR, DebugLog.class, new Object[]{e});
		}
	}
}
