package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The file a native crash leaves behind: it holds the crash count and flags, and its time tells
 * how fresh the last crash is.
 */
public class CrashLockFile {

	private final File file;
	private final long expirationMs;
	private int crashCount;
	private int flags;

	public CrashLockFile(String path, long expirationMs) {
		this.file = new File(path);
		this.expirationMs = expirationMs;
		read();
	}

	public boolean exists() {
		return file.exists();
	}

	/**
	 * A missing file has lastModified 0, so it counts as expired.
	 */
	public boolean isExpired() {
		return System.currentTimeMillis() - file.lastModified() > expirationMs;
	}

	public void delete() {
		file.delete();
	}

	public boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}

	/** Kept in the file while it exists, without making the crash fresher; else for this run only. */
	public void setFlag(int flag) {
		flags |= flag;
		if (file.exists()) {
			// The modification time is put back after writing, so freshness stays that of the last
			// crash.
			long time = file.lastModified();
			write();
			file.setLastModified(time);
		}
	}

	public String getPath() {
		return file.getPath();
	}

	/** Counts one more crash, now; a lock file that was deleted starts again from none. */
	public void touch() {
		// Rereads first. A missing file resets both the count and any run-only flags to 0.
		read();
		crashCount++;
		write();
	}

	public int getCrashCount() {
		return crashCount;
	}

	private void read() {
		crashCount = 0;
		flags = 0;
		if (file.exists()) {
			// The content must be "count flags", such as "3 16". Any other shape, or a value that
			// fails to parse, reads as 0.
			String[] values = StringUtils.normalize(String.valueOf(FileUtils.readFileText(file))).split(" ");
			if (values.length == 2) {
				crashCount = SafeParser.parseIntOrDefault(values[0], 0);
				flags = SafeParser.parseIntOrDefault(values[1], 0);
			}
		}
	}

	private void write() {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Overwrites the whole file; failures are only logged.
			out.write((crashCount + " " + flags).getBytes());
		} catch (IOException e) {
			Logger.log(LogFlags.FLAG_ERROR, CrashLockFile.class, e);
		} finally {
			StreamUtils.closeQuietly(out);
		}
	}
}
