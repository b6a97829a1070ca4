package unnamed;

import com.quanorix.ems2.R;
import com.quanorix.ems2.common.ModuleAddress;

/**
 * Zaregistruje item v klastr v hlavním menu, na základě kterého se zobrazuje incializační
 * dialog pro trial licenci.
 */
public class TrialActivationMenuItem implements Registrar {

	@Override
	public void register() {
		// The handler is registered even when the menu item below is hidden.
		ServiceLocator.get(EventBus.class).addHandler(new TrialActivationHandler());

		// The trial menu item is added only while the new-license menu is not hidden.
		if (!ProductSettings.getInstance().newLicenseMenuHidden) {
			MainMenuItem menuItem = new MainMenuItem(
					new OpenScreenAction(TrialActivationScreen.class), ModuleAddress.TRIAL_ACTIVATION,
					R.string.activation_trial_menu_caption,
					R.string.activation_trial_menu_description,
					R.drawable.menu_icon_trial,
					MainMenuItem.LicenseType.NEW_LICENSE);
			MenuRegistry.addItem(menuItem);
		}
	}
}
