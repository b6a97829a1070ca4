package unnamed;

/**
 * The product's settings: what this build of the product offers.
 */
public class Settings2 {

	private static final Settings2 instance = new Settings2();

	public boolean protectionStateEnabled = true;

	public boolean applicationScanEnabled = true;

	/** A trial of the premium licence is offered. */
	public boolean premiumAllowed = true;

	/** The menu items for getting a new licence are hidden. */
	public boolean newLicenseMenuHidden = false;

	public static Settings2 getInstance() {
		return instance;
	}
}
