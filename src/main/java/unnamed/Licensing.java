package unnamed;

/**
 * The licences of the product.
 */
public class Licensing {

	public enum LicenseType {
		FREE, PREMIUM
	}
}
