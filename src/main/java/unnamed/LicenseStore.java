package unnamed;

import java.util.EnumSet;
import java.util.Set;

/**
 * The licences this device holds: none until an activation succeeds.
 */
public class LicenseStore {

	private static final Set<Licensing.LicenseType> licenses = EnumSet.noneOf(Licensing.LicenseType.class);

	public static boolean hasLicense(Licensing.LicenseType type) {
		return licenses.contains(type);
	}
}
