package unnamed;

/**
 * What a scan covers; a new instance scans files only, at normal priority, without cleaning.
 */
public class ScanOptions {

	/**
	 * There are no setters, so every value keeps Java's default of false or 0.
	 */
	private boolean scanMemory;
	private boolean scanBootSectors;
	private boolean scanArchives;
	private int priority;
	private boolean cleanup;
	private int flags;

	public boolean isScanMemory() {
		return scanMemory;
	}

	public boolean isScanBootSectors() {
		return scanBootSectors;
	}

	public boolean isScanArchives() {
		return scanArchives;
	}

	public int getPriority() {
		return priority;
	}

	public boolean isCleanup() {
		return cleanup;
	}

	public int getFlags() {
		return flags;
	}
}
