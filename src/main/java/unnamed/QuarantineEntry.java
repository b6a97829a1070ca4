package unnamed;

/**
 * One quarantined file: the quarantine file that holds it, where it came from and what it is.
 */
public class QuarantineEntry {

	private final String fileId;
	private final String originalPath;
	private final String subjectType;
	private final int size;

	/** params[0] is the size of the original file. */
	public QuarantineEntry(String fileId, String originalPath, String subjectType, int[] params) {
		this.fileId = fileId;
		this.originalPath = originalPath;
		this.subjectType = subjectType;
		// params must hold at least one value, and only the first is kept. As an int, the size
		// stays below 2 GiB.
		this.size = params[0];
	}

	public String getFileId() {
		return fileId;
	}

	public String getOriginalPath() {
		return originalPath;
	}

	public String getSubjectType() {
		return subjectType;
	}

	public int getSize() {
		return size;
	}
}
