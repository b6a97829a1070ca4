package unnamed;

import java.util.List;

/**
 * An on-demand scan: opened with its options, fed paths (blocking calls), controlled from another
 * thread, and polled for threats and progress.
 */
public interface Scanner {

	boolean startScan(ScanOptions options);

	void close();

	/**
	 * terminate, suspend and resume come from another thread while a scan call blocks.
	 */
	void terminate();

	void suspend();

	void resume();

	void scanPath(String path);

	void scanPathWithArgs(String path1, String args, int params, String path2);

	void scanFolder(String rootFolder);

	void scanFolders(String[] roots);

	List<Threat> getThreats();

	ScanProgress getScanProgress();

	boolean isScanning();

	boolean isTerminated();

	boolean isSuspended();
}
