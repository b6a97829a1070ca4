package unnamed;

/**
 * A threat found by a scan: its name, the object it was found in, and where in it.
 */
public class Threat {

	private final String name;
	private final String path;
	/**
	 * The position in the object where the threat was found.
	 */
	private final int offset;

	public Threat(String name, String path, int offset) {
		this.name = name;
		this.path = path;
		this.offset = offset;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
