package unnamed;

/**
 * The product's settings: what this build of the product offers.
 */
public class ProductSettings {

	/**
	 * One shared instance whose public fields anyone may change; every reader gets the current
	 * values.
	 */
	private static final ProductSettings instance = new ProductSettings();

	public boolean protectionStateEnabled = true;

	public boolean applicationScanEnabled = true;

	/** A trial of the premium licence is offered. */
	public boolean premiumAllowed = true;

	/** The menu items for getting a new licence are hidden. */
	public boolean newLicenseMenuHidden = false;

	/** The app's page in the store; {product_package} stands for the package name. */
	public String ratingUrl = "market://details?id={product_package}";

	public static ProductSettings getInstance() {
		return instance;
	}

	/** This build is the free edition of the product (BEO 1 in reports, else 2). */
	public boolean freeEdition = false;

	/** The product codes of the free and the premium licence, in LicenseType order. */
	public long[] productCodes = {107L, 108L};

	/** The deal codes of the free and the premium licence; 0 is none. */
	public long[] dealCodes = {0L, 0L};

	/** The custom codes of the free and the premium licence. */
	public long[] customCodes = {0L, 0L};

	/** The product the registration request names. */
	public long registrationProductCode = 107L;

	/** The reseller that sold this build, if any, and its partner number. */
	public String resellerId = "";

	public long partnerId = 0L;

	public long getProductCode(Licensing.LicenseType type) {
		// productCodes, dealCodes and customCodes need one entry per LicenseType, in its
		// declaration order. Reordering the enum swaps the codes, and a missing entry throws
		// ArrayIndexOutOfBoundsException.
		return productCodes[type.ordinal()];
	}

	public long getDealCode(Licensing.LicenseType type) {
		return dealCodes[type.ordinal()];
	}

	public long getCustomCode(Licensing.LicenseType type) {
		return customCodes[type.ordinal()];
	}

	/** The ids of the case types the customer care form offers, separated by ";". */
	public String selectableItemIds = "1;2";

	/** The customer care phone line. */
	public String supportPhoneNumber = "+15550100";

	/** This build is made for a mobile operator: its support requests give the operator's fixed reply address. */
	public boolean mobileBuild = false;

	/** The parts of the product's version (major.minor.build): every product of this build has the app's version. */
	public int getMajorVersion(long productId) {
		return getVersionPart(0);
	}

	public int getMinorVersion(long productId) {
		return getVersionPart(1);
	}

	public int getBuildVersion(long productId) {
		return getVersionPart(2);
	}

	private static int getVersionPart(int index) {
		// String.valueOf keeps a null version name from throwing. For example, "11.4.27" gives 11,
		// 4 and 27, while "11.4" gives build 0 because a missing part reads as 0.
		String[] parts = String.valueOf(PackageInfo.getVersionName()).split("\\.");
		// A part that StringUtils.isNumber rejects also reads as 0, so parseInt only ever sees
		// accepted parts.
		return index < parts.length && StringUtils.isNumber(parts[index]) ? Integer.parseInt(parts[index]) : 0;
	}
}
