package unnamed;

/**
 * Tells whether the one using the app has a given access level; the level is kept in the
 * settings, a plain user's by default.
 */
public class PermissionChecker {
	public static boolean hasAccess(AccessLevel level) {
		// Enum order ranks the levels: each level includes every level declared before it.
		return ServiceLocator.get(SettingsManager.class).getEnumSetting(SettingKey.accessLevel).compareTo(level) >= 0;
	}
}
