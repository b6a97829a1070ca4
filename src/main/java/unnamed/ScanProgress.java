package unnamed;

/**
 * The state of a scan, as the engine last reported it (state 1 is scanning).
 */
public class ScanProgress {

	public static final int STATE_SUSPENDED = 2;
	public static final int STATE_FINISHED = 3;
	public static final int STATE_TERMINATED = 4;

	/**
	 * Each field is 0 or null until the first update.
	 */
	private int state;
	private int threatCount;
	private int scannedCount;
	private int errorCount;
	private String currentObject;

	/**
	 * Replaces every field at once; nothing from the previous report is kept.
	 */
	public void update(int state, int threatCount, int scannedCount, int errorCount, String currentObject) {
		this.state = state;
		this.threatCount = threatCount;
		this.scannedCount = scannedCount;
		this.errorCount = errorCount;
		this.currentObject = currentObject;
	}

	public int getState() {
		return state;
	}

	public int getThreatCount() {
		return threatCount;
	}

	public int getScannedCount() {
		return scannedCount;
	}

	public String getCurrentObject() {
		return currentObject;
	}
}
