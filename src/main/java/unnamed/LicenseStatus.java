package unnamed;

/**
 * Detailed status of product activation
 *
 */
public enum LicenseStatus
{
	VALID,
	RESYNC_NEEDED,
	EXPIRE_SOON,
	EXPIRED,
	/**
	 * New values go last so existing ordinals keep their meaning.
	 */
	MISSING;
}
