package unnamed;

import com.quanorix.ems2.R;
import com.quanorix.ems2.common.ModuleAddress;

/**
 * Zaregistruje item v klastr v hlavním menu pro aktivaci existujici licence.
 */
public class UpActivationMenuItem implements Registrar {

	@Override
	public void register() {

		// This item is added without checking newLicenseMenuHidden, unlike the new-license items.
		MainMenuItem menuItem = new MainMenuItem(
				new OpenScreenAction(UpActivationScreen.class), ModuleAddress.UP_ACTIVATION,
				R.string.activation_up_menu_caption,
				R.string.activation_up_menu_description,
				R.drawable.menu_icon_up,
				MainMenuItem.LicenseType.EXISTING_LICENSE);
		// It is tagged EXISTING_LICENSE.
		MenuRegistry.addItem(menuItem);
	}
}
