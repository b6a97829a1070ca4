/*
 * Shows the list of customer care items. A click opens the item's own page, except that
 * premium-only items open the purchase page when the licence is not premium. On attach, the page
 * sets its help topic and title, loads the items, registers itself as the list's listener and sets
 * the navigation mode to undefined.
 */
package unnamed;

import com.quanorix.ems2.R;
import com.quanorix.ems2.gui.common.fragments.PageFragment;

import java.util.List;

@PageName(name = "CustomerCareMain")
public class CustomerCareMainPage extends BasePage implements CareItemListPage.Listener, PageContent {

    private final CareItemListPage contentController;

    public CustomerCareMainPage() {
        contentController = new CareItemListPage();
    }

    @Override
    public void onAttach(PageFragment fragment) {
        super.onAttach(fragment);
        setHelpTopic("help_customer_care");

        fragment.setTitle(R.string.customer_care);
        contentController.setItems(getCareItems());
        contentController.setOnFragmentClickLissener(this);
        // This routes item clicks to onCareItemClick.
        contentController.setListener(this);
        getHost().getNavigationState().setMode(NavigationState.Mode.UNDEFINED);
    }

    /**
     * Return list of items to be displayed
     */
    public static List<CareItem> getCareItems() {
        // The items come from MenuRegistry each time this is called; nothing is cached here.
        return MenuRegistry.getCustomerCareItems();
    }

    @Override
    public boolean onPageAction(PageAction pageAction) {
        return true;
    }

    @Override
    public void setCallback(PageCallback listener) {
    }

    @Override
    public BaseLayoutPage getController() {
        return contentController;
    }

    @Override
    public void onCareItemClick(CareItem item) {
        // premium-only items open the purchase page without a premium licence
        if (item.isPremiumOnly() && LicenseStore.getLicenseType() != Licensing.LicenseType.PREMIUM) {
            openPage(PremiumPurchasePage.class);
        } else {
            openPage(item.getPageClass());
        }
    }
}
