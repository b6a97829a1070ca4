package unnamed;

import com.quanorix.ems2.R;
import com.quanorix.ems2.common.ModuleAddress;

/**
 * Zaregistruje item do klastru v hlavním menu, na základě kterého se
 * zobrazuje dialog pro odkaz eshop.
 * Handler pro tento dialog je klasický.
 */
public class WebBuyLicenseMenuItem implements Registrar {

	@Override
	public void register() {
		// The handler is registered even when the menu item is hidden.
		ServiceLocator.get(EventBus.class).addHandler(new WebBuyLicenseHandler());

		// The shop link item is shown only while the new-license menu is not hidden.
		if (!ProductSettings.getInstance().newLicenseMenuHidden) {
			MainMenuItem menuItem = new MainMenuItem(
					new OpenScreenAction(WebBuyLicenseScreen.class), ModuleAddress.WEB_ACTIVATION,
					R.string.activation_web_buy_license_menu_caption,
					R.string.activation_web_buy_license_menu_description,
					R.drawable.menu_icon_purchase,
					MainMenuItem.LicenseType.NEW_LICENSE);
			MenuRegistry.addItem(menuItem);
		}
	}
}
