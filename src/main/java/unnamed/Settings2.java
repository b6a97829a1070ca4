package unnamed;

/**
 * The product's settings: what this build of the product offers.
 */
public class Settings2 {

	private static final Settings2 instance = new Settings2();

	public boolean protectionStateEnabled = true;

	public boolean applicationScanEnabled = true;

	public static Settings2 getInstance() {
		return instance;
	}
}
