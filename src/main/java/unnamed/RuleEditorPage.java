/*
 * Form for editing one antispam rule. loadRule copies an AntispamRule into the widgets and
 * saveRule copies the widgets back, and saveState and restoreState both go through an AntispamRule
 * so that state uses the same mapping. A rule's type is stored as its RuleType priority number: 3
 * shows the person fields, 5 shows the group fields, and other values show neither. bindToView
 * must run before loadRule has any effect, and setGroups must be called before a rule or state is
 * loaded, because group ids are resolved by looking through that list.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quanorix.ems2.R;

import java.util.LinkedList;
import java.util.List;

public class RuleEditorPage extends BaseEditPage implements CompoundButton.OnCheckedChangeListener {

    /**
     * Together with smsSupported, decides which apply-to buttons are shown, and saveRule drops the
     * mask bits of unsupported kinds.
     */
    private boolean callsSupported;
    private boolean smsSupported;

    private View rootView;
    private View personInfo;
    private EditText personName;
    private View groupInfo;
    private View groupButton;
    private TextView groupNameView;
    private TextView groupAccountView;
    /**
     * The group shown in the group section, written into the rule by saveRule. It is null when
     * none is chosen.
     */
    private ContactGroup selectedGroup;

    private GroupPickerDialog groupPicker;

    private View pickContactButton;
    private PhoneNumberListController phoneNumbersList;

    private View applyCallInButton;
    private View applyCallOutButton;
    private View applySmsButton;
    private View applyMmsButton;
    private TextView smsUnsupportedText;

    private CheckBox ignoreDateTimeBox;

    private ToggleButton allowButton;
    private ToggleButton blockButton;

    private SpinnerHelper<RuleType> ruleTypeSpinner;
    private DaysPicker daysPicker;
    private TimeSelector fromTimeView;
    private TimeSelector toTimeView;

    private View timeFromLayout;
    private View timeToLayout;

    private List<ContactGroup> groups;

    /**
     * Person name and number read from the saved instance bundle. When either is non-empty,
     * loadRule applies them over the incoming rule.
     */
    private String savedPersonName;
    private String savedPhoneNumber;
    /**
     * Kept so that types given before binding can still reach the spinner when it is built.
     */
    private List<RuleType> ruleTypes;


    public RuleEditorPage(boolean callsSupported, boolean smsSupported) {
        this.callsSupported = callsSupported;
        this.smsSupported = smsSupported;
        setLayoutId(R.layout.antispam_page_edit_rule);
    }

    public void setGroups(List<ContactGroup> groups) {
        this.groups = groups;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The bundle is read only when the fragment is being recreated. Keys missing from it leave
        // the fields null.
        if (savedInstanceState != null) {
            savedPersonName = savedInstanceState.getString("RULE_PERSON_NAME");
            savedPhoneNumber = savedInstanceState.getString("RULE_PHONE_NUMBER");
        }
        return view;
    }

    public boolean isBound() {
        // personInfo is assigned in bindToView, so a non-null value marks the widgets as ready.
        return personInfo != null;
    }

    @Override
    public void bindToView(View view) {
        rootView = view;
        personInfo = view.findViewById(R.id.person_info);
        personName = (EditText) view.findViewById(R.id.person_name);

        groupInfo = view.findViewById(R.id.group_info);
        groupButton = view.findViewById(R.id.group_button);
        groupButton.setOnClickListener(this);
        groupNameView = (TextView) view.findViewById(R.id.group_name);
        groupNameView.setOnClickListener(this);
        groupAccountView = (TextView) view.findViewById(R.id.group_account);
        groupAccountView.setOnClickListener(this);


        phoneNumbersList = new PhoneNumberListController();
        phoneNumbersList.bindToView(view.findViewById(R.id.phone_numbers));
        phoneNumbersList.updateEmptyView(true);

        applySmsButton = view.findViewById(R.id.apply_to_sms);
        applyMmsButton = view.findViewById(R.id.apply_to_mms);
        applyCallInButton = view.findViewById(R.id.apply_to_call_in);
        applyCallOutButton = view.findViewById(R.id.apply_to_call_out);

        smsUnsupportedText = (TextView) view.findViewById(R.id.text_system_does_not_support_sms_mms);

        // Unsupported kinds are hidden here. Their selection state is also ignored when the mask
        // is built in saveRule.
        if (!callsSupported) {
            applyCallInButton.setVisibility(View.GONE);
            applyCallOutButton.setVisibility(View.GONE);
        }

        if (!smsSupported) {
            applySmsButton.setVisibility(View.GONE);
            applyMmsButton.setVisibility(View.GONE);
            smsUnsupportedText.setVisibility(View.VISIBLE);
        }

        applySmsButton.setOnClickListener(this);
        applyMmsButton.setOnClickListener(this);
        applyCallInButton.setOnClickListener(this);
        applyCallOutButton.setOnClickListener(this);

        ignoreDateTimeBox = (CheckBox) view.findViewById(R.id.ignore_date_and_time);

        ignoreDateTimeBox.setOnCheckedChangeListener(this);

        allowButton = (ToggleButton) view.findViewById(R.id.allow_button);
        blockButton = (ToggleButton) view.findViewById(R.id.block_button);
        allowButton.setOnClickListener(this);
        blockButton.setOnClickListener(this);

        pickContactButton = view.findViewById(R.id.pick_from_contact);
        pickContactButton.setOnClickListener(this);

        daysPicker = new DaysPicker();
        daysPicker.bindToView(view.findViewById(R.id.days_picker));


        fromTimeView = new TimeSelector();
        fromTimeView.bindView((TextView) view.findViewById(R.id.from_time));

        toTimeView = new TimeSelector();
        toTimeView.bindView((TextView) view.findViewById(R.id.to_time));

        timeFromLayout = view.findViewById(R.id.time_from_layout);
        timeToLayout = view.findViewById(R.id.time_to_layout);

        view.findViewById(R.id.pick_from_contact).setOnClickListener(this);

        setupRuleTypeSpinner(view);

        ViewHelper.applyDefaults(view.findViewById(R.id.comunication_type));
        ViewHelper.applyDefaults(view.findViewById(R.id.time_from_layout));
        ViewHelper.applyDefaults(view.findViewById(R.id.time_to_layout));
        ViewHelper.applyDefaults(view.findViewById(R.id.person_info));
        ViewHelper.applyDefaults(view.findViewById(R.id.rule_type_spinner));
        ViewHelper.applyDefaults(view.findViewById(R.id.group_info));
        ViewHelper.applyDefaults(view.findViewById(R.id.days_picker));

        // The base class is bound last, after every field of this page has been assigned.
        super.bindToView(view);
    }

    public void loadRule(AntispamRule rule) {
        // Nothing is loaded before the views are bound.
        if (isBound()) {

            // Saved values turn the rule into a person rule (priority 3) with the saved name, and
            // the saved number replaces its number list.
            if (!StringUtils.isEmpty(savedPersonName) || !StringUtils.isEmpty(savedPhoneNumber)) {
                rule.setPersonName(savedPersonName);
                rule.setPriority(3);

                LinkedList<String> list = new LinkedList<String>();
                list.add(savedPhoneNumber);
                rule.setPhoneNumbers(list);
            }

            blockButton.setChecked(rule.isBlocked());
            allowButton.setChecked(!rule.isBlocked());
            // setAllowed sets both toggles again and also recolours the apply-to buttons and the
            // days picker for allow or block.
            setAllowed(!rule.isBlocked());

            setGroup(findGroupById(rule.getContactGroupId()));
            updateInfoVisibility(rule.getRuleType());

            // Each priority selects the RuleType with the same number. Any priority outside 0 to 5
            // falls back to a person rule.
            switch (rule.getPriority()) {
                case 3:
                    ruleTypeSpinner.setSelectedItem(RuleType.RULE_TYPE_PERSON);
                    break;

                case 5:
                    ruleTypeSpinner.setSelectedItem(RuleType.RULE_TYPE_GROUP);
                    break;

                case 0:
                    ruleTypeSpinner.setSelectedItem(RuleType.RULE_TYPE_ALL_UNKNOWN);
                    break;

                case 1:
                    ruleTypeSpinner.setSelectedItem(RuleType.RULE_TYPE_ALL_KNOWN);
                    break;

                case 2:
                    ruleTypeSpinner.setSelectedItem(RuleType.RULE_TYPE_ANONYMOUS);
                    break;

                case 4:
                    ruleTypeSpinner.setSelectedItem(RuleType.RULE_TYPE_ALL);
                    break;

                default:
                    ruleTypeSpinner.setSelectedItem(RuleType.RULE_TYPE_PERSON);
            }


            fromTimeView.setTime(rule.getFromTime());
            toTimeView.setTime(rule.getToTime());

            personName.setText(rule.getPersonName());
            // The rule's numbers are passed to the list controller's addAll.
            phoneNumbersList.addAll(rule.getPhoneNumbers());

            // apply-to mask bits: 1 = SMS, 2 = MMS, 4 = incoming call, 8 = outgoing call
            applyCallInButton.setSelected((rule.getApplyToMask() & 4) != 0);
            applyCallOutButton.setSelected((rule.getApplyToMask() & 8) != 0);
            applySmsButton.setSelected((rule.getApplyToMask() & 1) != 0);
            applyMmsButton.setSelected((rule.getApplyToMask() & 2) != 0);

            ignoreDateTimeBox.setChecked(rule.isIgnoreDateTime());

            daysPicker.setDays(rule.getDaysMask());

            fromTimeView.setTime(rule.getFromTime());
            toTimeView.setTime(rule.getToTime());

            // With date and time ignored, the time rows are hidden. onCheckedChanged does the same
            // on later changes and also disables the days picker.
            timeFromLayout.setVisibility(rule.isIgnoreDateTime() ? View.GONE : View.VISIBLE);
            timeToLayout.setVisibility(rule.isIgnoreDateTime() ? View.GONE : View.VISIBLE);

            // The priority decides which of the person or group sections is visible. A group rule
            // with no group also opens the group picker.
            updateInfoVisibility(rule.getPriority());

            focusAllowButton();
        }

    }

    private void setupRuleTypeSpinner(View view) {
        // The list is filled here only when setRuleTypes was called before binding. Otherwise
        // setRuleTypes fills it later.
        ruleTypeSpinner = new SpinnerHelper<RuleType>(R.color.gray, R.color.gray);
        ruleTypeSpinner.attach(view.findViewById(R.id.rule_type_spinner));

        ruleTypeSpinner.setPickListener(new RuleTypePickListener());
        ruleTypeSpinner.setHint(R.string.antispam_select_rule_type);

        if (ruleTypes != null) {
            ruleTypeSpinner.setItems(ruleTypes);
        }
    }

    /**
     * Works before or after binding: the list is stored, and it is pushed to the spinner at once
     * if the spinner exists.
     */
    public void setRuleTypes(List<RuleType> ruleTypes) {
        this.ruleTypes = ruleTypes;
        if (ruleTypeSpinner != null) {
            ruleTypeSpinner.setItems(ruleTypes);
        }
    }

    public void saveRule(AntispamRule rule) {
        // Only the block toggle is read. The allow toggle is always its inverse through
        // setAllowed.
        rule.setBlocked(blockButton.isChecked());
        rule.setPriority(getRuleTypeValue());
        rule.setPersonName(personName.getText().toString());
        rule.setContactGroup(selectedGroup);
        rule.setPhoneNumbers(phoneNumbersList.getItems());

        // Example: call-in and SMS selected with both kinds supported gives 4 | 1 = 5. With SMS
        // unsupported, the result is 4.
        int applyToMask = 0;

        if (applyCallInButton.isSelected() && callsSupported)
            applyToMask |= 4;
        if (applyCallOutButton.isSelected() && callsSupported)
            applyToMask |= 8;
        if (applySmsButton.isSelected() && smsSupported)
            applyToMask |= 1;
        if (applyMmsButton.isSelected() && smsSupported)
            applyToMask |= 2;

        rule.setApplyToMask(applyToMask);

        rule.setIgnoreDateTime(ignoreDateTimeBox.isChecked());
        rule.setDaysMask(daysPicker.getDays());
        rule.setFromTime(fromTimeView.getTime());
        rule.setToTime(toTimeView.getTime());
    }


    private int getRuleTypeValue() {
        return ruleTypeSpinner.getSelectedItem().getPriority();
    }

    /**
     * Keeps allow and block mutually exclusive, and picks the allowed or blocked background for
     * all four apply-to buttons and the days picker.
     */
    private void setAllowed(boolean allowed) {
        allowButton.setChecked(allowed);
        blockButton.setChecked(!allowed);

        applySmsButton.setBackgroundResource(allowed ? R.drawable.day_picker_background_allowed : R.drawable.day_picker_background_blocked);
        applyMmsButton.setBackgroundResource(allowed ? R.drawable.day_picker_background_allowed : R.drawable.day_picker_background_blocked);
        applyCallInButton.setBackgroundResource(allowed ? R.drawable.day_picker_background_allowed : R.drawable.day_picker_background_blocked);
        applyCallOutButton.setBackgroundResource(allowed ? R.drawable.day_picker_background_allowed : R.drawable.day_picker_background_blocked);

        daysPicker.setBackgroundRes(allowed ? R.drawable.day_picker_background_allowed : R.drawable.day_picker_background_blocked);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.apply_to_call_in:
            case R.id.apply_to_call_out:
            case R.id.apply_to_sms:
            case R.id.apply_to_mms:
                // The four apply-to buttons flip their selected state on each click, and saveRule
                // reads that state back.
                view.setSelected(!view.isSelected());
                break;

            case R.id.block_button:
                setAllowed(false);
                break;

            case R.id.allow_button:
                setAllowed(true);
                break;

            case R.id.group_button:
            case R.id.group_name:
            case R.id.group_account:
                showGroupPicker();
                break;
        }


        // The base class still receives every click after the local handling.
        super.onClick(view);
    }

    // rule type 3 is a person rule, 5 a contact group rule
    private void updateInfoVisibility(int ruleType) {
        personInfo.setVisibility(ruleType == 3 ? View.VISIBLE : View.GONE);
        groupInfo.setVisibility(ruleType == 5 ? View.VISIBLE : View.GONE);

        // Switching to a group rule while no group is chosen opens the picker immediately.
        if (ruleType == 5 && selectedGroup == null) {
            showGroupPicker();
        }
    }

    private void showGroupPicker() {
        // A new dialog is created on each call, and its pick listener is attached after it is
        // shown.
        groupPicker = new GroupPickerDialog();
        groupPicker.show(-1, groups, selectedGroup, rootView);
        groupPicker.setPickListener(new GroupPickListener());
    }

    private void setGroup(ContactGroup group) {
        this.selectedGroup = group;

        if (group != null) {
            // Shows the group name with its count, for example "Family (4)".
            groupNameView.setText(String.format("%s (%d)", group.getName(), group.getCount()));
            groupAccountView.setText(group.getAccount());
        } else {
            groupNameView.setText(R.string.antispam_select_group);
            groupAccountView.setText("");
        }
    }

    private void onGroupPicked(ContactGroup group) {
        setGroup(group);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.ignore_date_and_time) {
            // While date and time are ignored, the days picker is disabled and both time rows are
            // hidden.
            daysPicker.setEnabled(!isChecked);

            timeFromLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            timeToLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The contact's name replaces the person name, and all of its numbers are passed to the number
     * list's addAll.
     */
    public void fillFromContact(ContactInfo contactInfo) {
        this.personName.setText(contactInfo.getName());

        LinkedList<String> phoneNumbers = new LinkedList<String>();
        for (ContactNumber contactNumber : contactInfo.getNumbers()) {
            phoneNumbers.add(contactNumber.getNumber());
        }

        phoneNumbersList.addAll(phoneNumbers);
    }

    @Override
    public void restoreState(StateReader<RuleStateKey> state) {
        // Rebuilds a rule from the stored keys and sends it through loadRule, so restoring follows
        // the same path as loading a real rule. The group is resolved from its id among the
        // current groups before loadRule runs.
        AntispamRule rule = new AntispamRule();

        rule.setPersonName(state.readString(RuleStateKey.PERSONE_NAME));
        rule.setPhoneNumbers(state.readStringList(RuleStateKey.PERSONE_NUMBERS));
        rule.setPriority(state.readInt(RuleStateKey.ANTISPAM_RULE_TYPE));
        rule.setBlocked(state.readBoolean(RuleStateKey.RULE_BLOCKED));
        rule.setDaysMask(state.readInt(RuleStateKey.DAYS_MASK));
        rule.setFromTime(state.readInt(RuleStateKey.FROM_TIME));
        rule.setToTime(state.readInt(RuleStateKey.TO_TIME));
        rule.setApplyToMask(state.readInt(RuleStateKey.ANTISPAM_APPLY_TO_MASK));
        rule.setIgnoreDateTime(state.readBoolean(RuleStateKey.ANTISPAM_DATE_TIME_IGNORED));
        selectedGroup = findGroupById(state.readInt(RuleStateKey.CONTACT_GROUP_ID));
        rule.setContactGroup(selectedGroup);
        loadRule(rule);
        super.restoreState(state);
    }

    private ContactGroup findGroupById(int contactGroupId) {
        // Linear search by id. It returns null when no group matches, and loadRule then shows the
        // select-group text.
        for(ContactGroup group: groups) {
            if(group.getId() == contactGroupId) {
                return group;
            }
        }
        return null;
    }

    @Override
    public void saveState(StateWriter<RuleStateKey> state) {
        super.saveState(state);
        // saveRule fills a scratch rule, so the values written here match what saveRule would
        // store, and the keys mirror those read in restoreState.
        AntispamRule rule = new AntispamRule();
        saveRule(rule);

        state.write(RuleStateKey.PERSONE_NAME, rule.getPersonName());
        state.write(RuleStateKey.PERSONE_NUMBERS, rule.getPhoneNumbers());
        state.write(RuleStateKey.ANTISPAM_RULE_TYPE, rule.getPriority());
        state.write(RuleStateKey.RULE_BLOCKED, rule.isBlocked());
        state.write(RuleStateKey.DAYS_MASK, rule.getDaysMask());
        state.write(RuleStateKey.FROM_TIME, rule.getFromTime());
        state.write(RuleStateKey.TO_TIME, rule.getToTime());
        state.write(RuleStateKey.ANTISPAM_APPLY_TO_MASK, rule.getApplyToMask());
        state.write(RuleStateKey.ANTISPAM_DATE_TIME_IGNORED, rule.isIgnoreDateTime());
        state.write(RuleStateKey.CONTACT_GROUP_ID, rule.getContactGroupId());

        // The time selectors, spinner and group picker are released only after their values have
        // been written.
        if (fromTimeView != null) {
            fromTimeView.release();
        }

        if (toTimeView != null) {
            toTimeView.release();
        }

        if (ruleTypeSpinner != null) {
            ruleTypeSpinner.release();
        }

        if(groupPicker != null) {
            groupPicker.release();
        }

    }

    @Override
    public void onShown() {
        super.onShown();
        focusAllowButton();
    }

    private void focusAllowButton() {
        // The null check covers onShown being called before bindToView.
        if (allowButton != null) {
            allowButton.setFocusableInTouchMode(true);
            allowButton.requestFocus();
        }
    }

    class GroupPickListener implements ItemPicker.PickListener<ContactGroup> {
        private GroupPickListener() {}

        @Override
        public void onItemPicked(int position, ContactGroup group) {
            // Forwards the picked group to setGroup, which updates selectedGroup and the group
            // labels.
            onGroupPicked(group);
        }
    }

    class RuleTypePickListener implements ItemPicker.PickListener<RuleType> {
        private RuleTypePickListener() {}

        @Override
        public void onItemPicked(int position, RuleType item) {
            // Picking a type immediately shows the person or group section that matches its
            // priority.
            updateInfoVisibility(item.getPriority());
        }
    }
}
