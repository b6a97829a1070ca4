package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.ems2.R;
import com.quanorix.ems2.common.ModuleAddress;

/**
 * An item of the main menu: a module's caption, description and icon, and the action it runs.
 */
public class MainMenuItem implements ViewBindable {

	/** Whether the item is for users without a licence or with one. */
	public enum LicenseType {
		/**
		 * Separate from Licensing.LicenseType: this one decides only when the item shows.
		 */
		NEW_LICENSE, EXISTING_LICENSE
	}

	private final OpenScreenAction action;
	private final ModuleAddress module;
	private final int captionRes;
	private final int descriptionRes;
	private final int iconRes;
	private final LicenseType licenseType;

	public MainMenuItem(OpenScreenAction action, ModuleAddress module, int captionRes, int descriptionRes, int iconRes,
			LicenseType licenseType) {
		this.action = action;
		this.module = module;
		this.captionRes = captionRes;
		this.descriptionRes = descriptionRes;
		this.iconRes = iconRes;
		this.licenseType = licenseType;
	}

	public OpenScreenAction getAction() {
		return action;
	}

	public ModuleAddress getModule() {
		return module;
	}

	/**
	 * The items for a new licence show only while no licence is in force; those for an existing
	 * licence always show.
	 */
	public boolean isShown() {
		// For NEW_LICENSE items each call runs the native licence check; EXISTING_LICENSE items
		// return true before reaching it.
		return licenseType == LicenseType.EXISTING_LICENSE || !LicenseStore.isLicensed();
	}

	/**
	 * Shows the item in a main_menu_item view.
	 */
	@Override
	public void bindToView(View view) {
		((ImageView) view.findViewById(R.id.menu_item_icon)).setImageResource(iconRes);
		((TextView) view.findViewById(R.id.menu_item_caption)).setText(captionRes);
		((TextView) view.findViewById(R.id.menu_item_description)).setText(descriptionRes);
	}
}
