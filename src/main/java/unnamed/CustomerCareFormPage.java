/*
 * Hosts the customer care form with cancel and submit action buttons. Submit is enabled only while
 * ValidationHandler receives a complete-form result. On attach, the page prefills the licence
 * username and the saved contact email. Submit collects and prepares a SupportForm, then either
 * dispatches it or, when offline, shows a connection error dialog whose send button dispatches it
 * as a background request.
 */
package unnamed;

import com.quanorix.ems2.R;
import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;
import com.quanorix.ems2.gui.common.controllers.ActionButton;
import com.quanorix.ems2.gui.common.fragments.PageFragment;

@PageName(name = "CustomerCareForm")
public class CustomerCareFormPage extends BasePage implements PageContent, Dialogs.ConnectionErrorListener {
    /**
     * Submit action button.
     */
    public static final ActionButton submitButton = new ActionButton(R.id.submit_button, 0, R.string.common_submit);
    /**
     * Cancel action button.
     */
    public static final ActionButton cancelButton = new ActionButton(R.id.cancel_button, 0, R.string.common_cancel);

    /**
     * Created with the page; onAttach wires its click and validation listeners.
     */
    private CustomerCareFormController formController = new CustomerCareFormController();

    @Override
    public void onAttach(PageFragment fragment) {
        super.onAttach(fragment);

        // The buttons are passed in the order cancel, then submit.
        setActionButtons(cancelButton, submitButton);

        // Clicks from the form controller arrive in onFragmentClick.
        formController.setOnFragmentClickLissener(this);
        formController.setValidationListener(new ValidationHandler());

        fragment.setTitle(R.string.customer_care);

        // Prefilling runs last, after both listeners are in place.
        prefillForm();
    }

    @Override
    public void onFragmentClick(int clicked) {
        switch (clicked) {
            case R.id.submit_button:
                SupportForm submitedForm = new SupportForm();
                formController.collectFields(submitedForm);

                // prepare gathers the files the request carries.
                submitedForm.prepare();

                // When offline, the page stays open and shows the error dialog instead of sending.
                if (NetworkState.isConnected()) {
                    CommandDispatcher.sendCommandWithData(ModuleAddress.CUSTOMER_CARE, CmdCode.CUSTOMER_CARE_SEND_REQUEST,
                            submitedForm);
                    close();
                } else {
                    formController.showConnectionError(this);
                }
                break;

            case R.id.cancel_button:
                //Close the form.
                close();
                break;

            // Reached from the connection error dialog's send button. It sends without checking
            // connectivity, records an analytics event and closes the page.
            case R.id.send_button:
                //Send in background.
                SupportForm backgroundForm = new SupportForm();
                formController.collectFields(backgroundForm);
                backgroundForm.prepare();

                CommandDispatcher.sendCommandWithData(ModuleAddress.CUSTOMER_CARE,
                        CmdCode.CUSTOMER_CARE_SEND_BACKGROUND_REQUEST, backgroundForm);

                AnalyticsTracker.trackEvent(AnalyticsAction.SEND_CUSTOMER_CARE_REQUEST);

                close();
                break;
        }
    }

    @Override
    public BaseLayoutPage getController() {
        return formController;
    }

    @Override
    public boolean onPageAction(PageAction pageAction) {
        return true;
    }

    /**
     * Fill in form with inputs provided earlier by user.
     */
    private void prefillForm() {
        SupportForm currentForm = new SupportForm();

        //Prefill with licence username.
        String username = LicenseStore.getUsername();
        // The username field is hidden only when the licence provides a username, so the hidden
        // field is never left empty.
        if (!StringUtils.isEmpty(username)) {
            currentForm.setUsername(username);
            formController.hideUsernameField();
        }

        //Prefill with saved e-mail.
        String email = SettingsRegistry.get(SettingKey.contactEmail);
        if (!StringUtils.isEmpty(email)) {
            currentForm.setEmail(email);
        }

        formController.fillFields(currentForm);
        // Disabled again because no case type has been picked yet.
        formController.getIssueSpinner().setEnabled(false);
    }

    @Override
    public void setCallback(PageCallback listener) {
        //Not waiting for external command.
    }

    /**
     * Submit is usable only while the form is filled in.
     */
    private class ValidationHandler implements ValidationListener {
        @Override
        public void onValidationChanged(boolean filledIn) {
            // The submit button is enabled exactly when validateForm found the form complete.
            setActionEnabled(R.id.submit_button, filledIn);
        }
    }
}
