package unnamed;

/**
 * The kinds of licence.
 */
public class Licensing {

	public enum LicenseType {
		FREE
	}
}
