package unnamed;

/**
 * Something a scan target can stand for: a name to show and a path to scan.
 */
public interface ItemSource {
	/**
	 * The text shown to the user; getPath is what gets scanned.
	 */
	String getName();

	String getPath();
}
