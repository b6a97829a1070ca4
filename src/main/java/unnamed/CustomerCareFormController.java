/*
 * Turns the customer care layout into an editable support form and keeps track of whether it is
 * complete. bindToView must run first, because it looks up every field, adds the text watchers and
 * builds both spinners. After that, each text edit goes through onFieldChanged and each spinner
 * pick through onPick, and both re-run validateForm, which reports to the ValidationListener.
 * Picking a case type loads the matching issue groups into the second spinner and enables it.
 * fillFields and collectFields copy data between the views and a SupportForm. saveState and
 * restoreState store the field texts and spinner positions under RuleStateKey keys.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quanorix.ems2.R;

/**
 * Controller for the customer care form.
 */
public class CustomerCareFormController extends BaseLayoutPage implements FieldTextWatcher.Listener, PickerControl.PickListener {

    /**
     * These stay null until bindToView assigns them, and every other method reads them without a
     * null check, so nothing here may be called before binding.
     */
    private EditText usernameField, firstNameField, lastNameField, emailField, descriptionField;
    /**
     * The case type items are set once during setup, while the issue items change with each case
     * type picked in onPick.
     */
    private OptionSpinner<OptionList.OptionItem> caseTypeSpinner;
    private OptionSpinner<OptionList.Group> caseIssueSpinner;
    private CheckBox applicationLogCheckBox;
    private View rootView;

    /**
     * Stays null until setValidationListener is called; validateForm skips the notification while
     * it is null.
     */
    private ValidationListener validationListener;

    /**
     * The layout id is set here so it is known before the view is inflated and passed to
     * bindToView.
     */
    public CustomerCareFormController() {
        setLayoutId(R.layout.customer_care_page);
    }

    @Override
    public void bindToView(View view) {
        // The base class binds first, before this class looks up its own child views inside the
        // same view.
        super.bindToView(view);

        // Kept so showConnectionError has a view to show the dialog from.
        rootView = view;

        //Bind fields.
        usernameField = (EditText) view.findViewById(R.id.customer_care_username);
        firstNameField = (EditText) view.findViewById(R.id.customer_care_firstname);
        lastNameField = (EditText) view.findViewById(R.id.customer_care_lastname);
        emailField = (EditText) view.findViewById(R.id.customer_care_email);
        descriptionField = (EditText) view.findViewById(R.id.customer_care_description);
        applicationLogCheckBox = (CheckBox) view.findViewById(R.id.customer_care_applicationLog);

        // Every edit in the five text fields now calls onFieldChanged, which re-runs validateForm.
        addTextWatchers();
        setupCaseTypeSpinner(view);
        setupIssueSpinner(view);

        ViewHelper.applyDefaults(rootView);
    }

    /**
     * Adds watcher to all text inputs.
     */
    private void addTextWatchers() {
        // Each watcher gets its own field and this controller as its listener.
        usernameField.addTextChangedListener(new FieldTextWatcher(usernameField, this));
        firstNameField.addTextChangedListener(new FieldTextWatcher(firstNameField, this));
        lastNameField.addTextChangedListener(new FieldTextWatcher(lastNameField, this));
        emailField.addTextChangedListener(new FieldTextWatcher(emailField, this));
        descriptionField.addTextChangedListener(new FieldTextWatcher(descriptionField, this));
    }

    /**
     * Setup case type spinner.
     *
     * @param view Root view.
     */
    private void setupCaseTypeSpinner(View view) {
        caseTypeSpinner = new OptionSpinner<OptionList.OptionItem>();
        caseTypeSpinner.setView(view.findViewById(R.id.case_type_spinner));

        // The case type options are fixed and come from SupportReport.
        caseTypeSpinner.setItems(SupportReport.getSelectableItems());
        caseTypeSpinner.setPrompt(ResourceStrings.getString(R.string.customer_care_case_type));
        caseTypeSpinner.setLabel(R.string.customer_care_case_type_label);

        // Picks from both spinners reach onPick, which tells them apart by view id.
        caseTypeSpinner.setPickListener(this);
    }

    /**
     * Setup issue spinner.
     *
     * @param view Root view.
     */
    private void setupIssueSpinner(View view) {
        caseIssueSpinner = new OptionSpinner<OptionList.Group>();
        caseIssueSpinner.setView(view.findViewById(R.id.case_issue_spinner));

        caseIssueSpinner.setPrompt(ResourceStrings.getString(R.string.customer_care_case_issue_type));
        caseIssueSpinner.setLabel(R.string.customer_care_issue_type_label);
        // Stays disabled until a case type is picked, because only then are issue items loaded.
        caseIssueSpinner.setEnabled(false);

        caseIssueSpinner.setPickListener(this);
    }

    /**
     * The page uses this to disable the issue spinner again after prefilling.
     */
    public OptionSpinner<OptionList.Group> getIssueSpinner() {
        return caseIssueSpinner;
    }

    /**
     * Show dialog notifying user about connection issue.
     */
    public void showConnectionError(Dialogs.ConnectionErrorListener errorListener) {
        // The dialog uses the cancel/send button layout, and its clicks go to errorListener. On
        // the form page, the send button arrives as R.id.send_button and triggers a background
        // send.
        ErrorDialog errorDialog = new ErrorDialog();
        errorDialog.setOnFragmentClickLissener(errorListener);
        errorDialog.setContent(R.string.common_connection_error, R.string.customer_care_connection_problem,
                R.layout.buttons_dialog_cancel_send);
        errorDialog.show(rootView);
    }

    /**
     * Hide username field, if we already have one.
     */
    public void hideUsernameField() {
        // The field is only hidden, so validateForm still requires it to be non-empty. The page
        // hides it only when it also fills in the licence username.
        usernameField.setVisibility(View.GONE);
    }

    /**
     * Fill fields form with supportForm.
     *
     * @param form SupportForm.
     */
    public void fillFields(SupportForm form) {
        // A null form leaves all fields as they are.
        if (form != null) {
            usernameField.setText(form.getUsername());
            firstNameField.setText(form.getFirstName());
            lastNameField.setText(form.getLastName());
            emailField.setText(form.getEmail());
            descriptionField.setText(form.getDescription());
        }
    }

    /**
     * Collect fields into supportForm.
     *
     * @param supportForm SupportForm to be filled.
     */
    public void collectFields(SupportForm supportForm) {
        supportForm.setUsername(usernameField.getText().toString());
        supportForm.setFirstName(firstNameField.getText().toString());
        supportForm.setLastName(lastNameField.getText().toString());

        //Fill in fixed e-mail in mobile mode.
        if (PackageInfo.isMobileBuild()) {
            // In mobile builds, whatever is typed into emailField is ignored and a fixed address
            // is sent instead.
            supportForm.setEmail("mobile@vendor.example");
        } else {
            supportForm.setEmail(emailField.getText().toString());
        }

        // The names of the selected items are stored, not their keys. This assumes both spinners
        // have a selection, which validateForm checks before submit is enabled.
        supportForm.setCaseType(caseTypeSpinner.getSelectedItem().getName());
        supportForm.setIssueType(caseIssueSpinner.getSelectedItem().getName());
        supportForm.setDescription(descriptionField.getText().toString());

        supportForm.setIncludeLog(applicationLogCheckBox.isChecked());
    }

    /**
     * Validate the form.
     *
     * @return 0 if the form is filled in, 1 otherwise.
     */
    public int validateForm() {
        // The &= chain evaluates every check and becomes false if any text field is empty or any
        // spinner has nothing selected. For example, if every field is filled but no issue is
        // picked, the result is false, the listener gets false and the method returns 1.
        boolean fillIn = true;
        fillIn &= !StringUtils.isEmpty(usernameField.getText());
        fillIn &= !StringUtils.isEmpty(firstNameField.getText());
        fillIn &= !StringUtils.isEmpty(lastNameField.getText());
        fillIn &= !StringUtils.isEmpty(emailField.getText());
        fillIn &= !StringUtils.isEmpty(descriptionField.getText());

        fillIn &= !caseTypeSpinner.isNothingSelected();
        fillIn &= !caseIssueSpinner.isNothingSelected();

        // The listener is told on every call, even if the result has not changed since the last
        // one.
        if (validationListener != null) {
            validationListener.onValidationChanged(fillIn);
        }

        return fillIn ? 0 : 1;
    }

    @Override
    public void onPick(int viewId, Object value) {
        switch (viewId) {
            case R.id.case_type_spinner:
                if (caseIssueSpinner != null) {
                    // The issue selection goes back to the first position on every case type pick,
                    // so an issue from the previous case type does not stay selected.
                    caseIssueSpinner.setSelectedPosition(0);

                    if (caseTypeSpinner.isNothingSelected()) {
                        caseIssueSpinner.setEnabled(false);
                    } else {
                        // The key of the picked case type, not its name, chooses which issue
                        // groups are loaded.
                        String caseTypeValue = ((OptionList.OptionItem) value).getKey();
                        caseIssueSpinner.setItems(OptionList.getGroups(caseTypeValue));
                        caseIssueSpinner.setEnabled(true);
                    }
                }
                break;
        }
        // Runs for picks from either spinner, including issue picks, which do not match the switch
        // case.
        validateForm();
    }

    @Override
    public void onFieldChanged() {
        validateForm();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
	public void saveState(StateWriter<RuleStateKey> saver) {
		super.saveState(saver);
		// Text fields are stored as strings and the checkbox as a boolean; the spinners are stored
		// by position below.
		saver.write(RuleStateKey.USER_NAME, usernameField.getText().toString());
		saver.write(RuleStateKey.FIRST_NAME, firstNameField.getText().toString());
		saver.write(RuleStateKey.LAST_NAME, lastNameField.getText().toString());
		saver.write(RuleStateKey.CONTACT_EMAIL, emailField.getText().toString());
		saver.write(RuleStateKey.DESCRIPTION, descriptionField.getText().toString());
		saver.write(RuleStateKey.INCLUDE_APPLICATION_LOG,
				applicationLogCheckBox.isChecked());
		saver.write(RuleStateKey.CASE_TYPE, caseTypeSpinner.getSelectedPosition());
		saver.write(RuleStateKey.ISSUE_TYPE, caseIssueSpinner.getSelectedPosition());
		// Both spinners are cleared once their positions have been written.
		caseTypeSpinner.clear();
		caseIssueSpinner.clear();
	}

	@Override
	public void restoreState(StateReader<RuleStateKey> loader) {
		super.restoreState(loader);
		usernameField.setText(loader.readString(RuleStateKey.USER_NAME));
		firstNameField.setText(loader.readString(RuleStateKey.FIRST_NAME));
		lastNameField.setText(loader.readString(RuleStateKey.LAST_NAME));
		emailField.setText(loader.readString(RuleStateKey.CONTACT_EMAIL));
		descriptionField.setText(loader.readString(RuleStateKey.DESCRIPTION));
		applicationLogCheckBox.setChecked(loader.readBoolean(RuleStateKey.INCLUDE_APPLICATION_LOG));
		// The case type position must be set first so that getSelectedItem returns the restored
		// item for the onPick call below.
		caseTypeSpinner.setSelectedPosition(loader.readInt(RuleStateKey.CASE_TYPE));
		// The issues of the restored case type are loaded before the issue position is restored.
		onPick(R.id.case_type_spinner, caseTypeSpinner.getSelectedItem());
		// If this ran before onPick, the restored issue position would be lost, because onPick
		// resets the issue spinner to position 0.
		caseIssueSpinner.setSelectedPosition(loader.readInt(RuleStateKey.ISSUE_TYPE));
		// The onPick call above already validated, but that was before the issue position was
		// restored. This call makes the submit state reflect the restored issue.
		validateForm();
	}

    /**
     * Sets listener for form fill-in state.
     *
     * @param listener Listener called with the validation state.
     */
    public void setValidationListener(ValidationListener listener) {
        validationListener = listener;
    }

}
