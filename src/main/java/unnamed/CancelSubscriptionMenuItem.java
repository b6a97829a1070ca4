/*
 * Registers the subscription-cancel, subscription-status and activation handlers on the shared
 * EventBus and adds a main-menu item that opens CancelSubscriptionScreen for an existing license.
 */
package unnamed;

import com.quanorix.ems2.R;
import com.quanorix.ems2.common.ModuleAddress;

public class CancelSubscriptionMenuItem implements Registrar {

	@Override
	public void register() {
		EventBus eventBus = ServiceLocator.get(EventBus.class);

		eventBus.addHandler(new SubscriptionCancelHandler());
		eventBus.addHandler(new SubscriptionStatusHandler());

		eventBus.addHandler(new ActivationHandler());

		// Unlike the new-license menu items, this one is added without checking
		// newLicenseMenuHidden.
		MainMenuItem menuItem = new MainMenuItem(
				new OpenScreenAction(CancelSubscriptionScreen.class),
				ModuleAddress.SMS_DEACTIVATION,
				R.string.activation_cancel_subscription,
				R.string.activation_cancel_subscription_detail,
				R.drawable.menu_icon_shop,
				MainMenuItem.LicenseType.EXISTING_LICENSE);
		MenuRegistry.addItem(menuItem);
	}
}
