package unnamed;

/**
 * The licences of the product.
 */
public class Licensing {

	public enum LicenseType {
		FREE, PREMIUM
	}

	/**
	 * A stored licence: the user name and password (the licence key) the activation server gave.
	 */
	public static class License {

		private final String username;
		/**
		 * The licence key that LicenseStore passes to the native check.
		 */
		private final String password;

		public License(String username, String password) {
			this.username = username;
			this.password = password;
		}

		public String getUsername() {
			return username;
		}

		public String getPassword() {
			return password;
		}
	}
}
