package unnamed;

/**
 * A version of the app the version server offers: its number, the size and address of its
 * package, and where the package was saved once it was downloaded.
 */
public class VersionInfo {

	private final String version;
	/**
	 * The package size as the version server reports it.
	 */
	private final long size;
	private final String url;
	/**
	 * Null until setPath is called; version, size and url are fixed at construction.
	 */
	private String path;

	public VersionInfo(String version, long size, String url) {
		this.version = version;
		this.size = size;
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public long getSize() {
		return size;
	}

	public String getUrl() {
		return url;
	}

	/** The downloaded package; null until it is downloaded. */
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
