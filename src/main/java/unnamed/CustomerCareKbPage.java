/*
 * On attach, opens the link from a string resource outside the app. It then reports DONE to the
 * callback if one was set, or closes itself otherwise. Its controller is a plain BaseLayoutPage
 * with no content of its own.
 */
package unnamed;

import android.net.Uri;

import com.quanorix.ems2.R;
import com.quanorix.ems2.gui.common.fragments.PageFragment;

@PageName(name = "CustomerCareKB")
public class CustomerCareKbPage extends BasePage implements PageContent {

    private PageCallback listener;
    private BaseLayoutPage kbController = new BaseLayoutPage();

    @Override
    public BaseLayoutPage getController() {
        return kbController;
    }

    @Override
    public void onAttach(PageFragment fragment) {
        super.onAttach(fragment);
        LogWriter.openExternal(Uri.parse(ResourceStrings.getString(R.string.link_eset_kb)));
        // A caller waiting on this page gets DONE instead of the page closing.
        if (listener != null) {
            listener.onResult(PageAction.DONE);
        } else {
            close();
        }
    }

    @Override
    public boolean onPageAction(PageAction pageAction) {
        return true;
    }

    @Override
    public void setCallback(PageCallback listener) {
        this.listener = listener;
    }

}
