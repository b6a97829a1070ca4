package unnamed;

/**
 * How an offered version stands to the installed one.
 */
public enum VersionComparison {
	/**
	 * Read from the offered side: NEW_VERSION_AVAILABLE means the offered version is higher.
	 */
	NEW_VERSION_AVAILABLE, SAME_VERSION, OLDER_VERSION
}
