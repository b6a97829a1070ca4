package unnamed;

import com.quanorix.ems2.R;
import com.quanorix.ems2.common.ModuleAddress;

/**
 * Zaregistruje item do klastru v hlavním menu, na základě kterého se
 * zobrazuje dialog pro odkaz eshop.
 * Handler pro tento dialog je klasický.
 */
public class WebRenewLicenseMenuItem implements Registrar {

	@Override
	public void register() {
		ServiceLocator.get(EventBus.class).addHandler(new WebRenewLicenseHandler());

		if (!ProductSettings.getInstance().newLicenseMenuHidden) {
			MainMenuItem menuItem = new MainMenuItem(
					new OpenScreenAction(WebRenewLicenseScreen.class), ModuleAddress.WEB_RENEW,
					R.string.activation_web_renew_license_menu_caption,
					R.string.activation_web_renew_license_menu_description,
					R.drawable.menu_icon_purchase,
					MainMenuItem.LicenseType.NEW_LICENSE);
			MenuRegistry.addItem(menuItem);
		}
	}
}
