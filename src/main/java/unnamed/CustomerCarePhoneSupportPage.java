/*
 * On attach, dials the support phone number from ProductSettings if it is not empty. It then
 * reports DONE to the callback, or closes itself when no callback is set.
 */
package unnamed;

import com.quanorix.ems2.gui.common.fragments.PageFragment;

@PageName(name = "CustomerCarePhoneSupportController")
public class CustomerCarePhoneSupportPage extends BasePage implements PageContent {

    private PageCallback listener;
    private BaseLayoutPage controller = new BaseLayoutPage();

    @Override
    public BaseLayoutPage getController() {
        return controller;
    }

    @Override
    public void onAttach(PageFragment fragment) {
        super.onAttach(fragment);
        String phoneNumber = ProductSettings.getInstance().supportPhoneNumber;
        // If the number is empty, no call is made, but the page still finishes as usual.
        if (!StringUtils.isEmpty(phoneNumber)) {
            CallLogHelper.callNumber(phoneNumber);
        }
        if (listener != null) {
            listener.onResult(PageAction.DONE);
        } else {
            close();
        }
    }

    @Override
    public boolean onPageAction(PageAction pageAction) {
        // Unlike the other customer care pages, this one returns false for page actions.
        return false;
    }

    @Override
    public void setCallback(PageCallback listener) {
        this.listener = listener;
    }

}
