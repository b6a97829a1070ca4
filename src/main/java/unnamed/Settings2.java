package unnamed;

/**
 * The product's settings: what this build of the product offers.
 */
public class Settings2 {

	private static final Settings2 instance = new Settings2();

	public boolean protectionStateEnabled = true;

	public boolean applicationScanEnabled = true;

	/** The app's page in the store; {product_package} stands for the package name. */
	public String ratingUrl = "market://details?id={product_package}";

	public static Settings2 getInstance() {
		return instance;
	}
}
