package unnamed;

/**
 * An item of the customer care page: its title and the page it opens, which may need the premium
 * licence.
 */
public class CareItem {
	private final int titleRes;
	private final Class<?> pageClass;
	/**
	 * This is only recorded here; whoever opens the page decides what the licence allows.
	 */
	private final boolean premiumOnly;

	public CareItem(int titleRes, Class<?> pageClass, boolean premiumOnly) {
		this.titleRes = titleRes;
		this.pageClass = pageClass;
		this.premiumOnly = premiumOnly;
	}

	public int getTitleRes() {
		return titleRes;
	}

	public Class<?> getPageClass() {
		return pageClass;
	}

	public boolean isPremiumOnly() {
		return premiumOnly;
	}
}
