package unnamed;

import android.view.View;

/**
 * A tile of the launcher: a click opens its page in a screen of its own.
 */
public class BaseTile implements View.OnClickListener {
	private Class<?> pageClass;
	private int titleRes;
	/**
	 * This is only recorded: onClick opens the page whatever the licence.
	 */
	private boolean requiredPremiumMode;

	public void setPage(Class<?> pageClass, int titleRes) {
		this.pageClass = pageClass;
		this.titleRes = titleRes;
	}

	/** The tile's feature comes with the premium licence. */
	public void setRequiredPremiumMode(boolean requiredPremiumMode) {
		this.requiredPremiumMode = requiredPremiumMode;
	}

	public boolean isRequiredPremiumMode() {
		return requiredPremiumMode;
	}

	@Override
	public void onClick(View view) {
		// A tile with no page set ignores clicks.
		if (pageClass != null) {
			// Each click opens a new screen that carries the tile's title.
			ScreenActivity.open(view.getContext(), pageClass, titleRes);
		}
	}

	/**
	 * The licence changed; the tile shows what its feature needs.
	 */
	public void onLicenseTypeChanged(Licensing.LicenseType licenseType, boolean isTrial) {
	}
}
