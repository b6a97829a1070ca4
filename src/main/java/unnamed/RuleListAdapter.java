package unnamed;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.quanorix.ems2.R;

/**
 * The content of the rule list: buttons for the user's and the administrator's rules, and the
 * rules, several of which can be selected. Each row shows whom the rule covers, its numbers and
 * the channels the device supports, with an allow or block icon.
 */
public class RuleListAdapter extends BaseLayoutPage implements ListAdapter.ItemBinder<AntispamRule> {
	private final boolean callsSupported;
	private final boolean smsSupported;
	private final SelectableListController<AntispamRule> controller;
	private View userButton;
	private View adminButton;

	/** SMS rules need a system older than KitKat, which lets the app drop a received SMS. */
	public RuleListAdapter(boolean callsSupported, int sdkVersion) {
		this.callsSupported = callsSupported;
		smsSupported = sdkVersion < Build.VERSION_CODES.KITKAT;
		setLayoutId(R.layout.antispam_page_rule_list);
		controller = new SelectableListController<AntispamRule>(R.layout.menu_button, this);
		controller.setMultiSelect(true);
	}

	public SelectableListController<AntispamRule> getController() {
		return controller;
	}

	@Override
	public void bindToView(View view) {
		super.bindToView(view);
		userButton = view.findViewById(R.id.user_defined_button);
		adminButton = view.findViewById(R.id.admin_defined_button);
		userButton.setOnClickListener(this);
		adminButton.setOnClickListener(this);
		controller.bindToView(view.findViewById(R.id.list_layout));
	}

	public void showUserRules() {
		userButton.setSelected(true);
		adminButton.setSelected(false);
	}

	public void showAdminRules() {
		userButton.setSelected(false);
		adminButton.setSelected(true);
	}

	@Override
	public void bind(AntispamRule rule, View view, ListAdapter.BindDirection direction) {
		String who = rule.getPersonName();
		// If several types share the rule's priority, the last match wins.
		for (RuleType type : RuleType.listAll()) {
			// A person rule keeps the person's name unless it is empty. Any other rule, or a
			// person rule without a name, shows the type's name.
			if (type.getPriority() == rule.getPriority() && (type != RuleType.RULE_TYPE_PERSON || StringUtils.isEmpty(who))) {
				who = type.toString();
			}
		}
		StringBuilder text = new StringBuilder(TextUtils.join(", ", rule.getPhoneNumbers()));
		// Bits of the apply-to mask paired with their labels: 1 and 2 are SMS and MMS, 4 and 8 are
		// incoming and outgoing calls.
		int[][] channels = {{1, R.string.antispam_apply_to_sms}, {2, R.string.antispam_apply_to_mms},
				{4, R.string.antispam_apply_to_call_in}, {8, R.string.antispam_apply_to_call_out}};
		for (int[] channel : channels) {
			// Bits below 4 need SMS support and the others need call support. A channel the device
			// does not support is left out of the text.
			if ((rule.getApplyToMask() & channel[0]) != 0 && (channel[0] < 4 ? smsSupported : callsSupported)) {
				// A comma is added only after numbers or an earlier channel.
				text.append(text.length() == 0 ? "" : ", ").append(ResourceStrings.getString(channel[1]));
			}
		}
		ViewTextBinder.bindText(view, R.id.menu_button_title, who);
		ViewTextBinder.bindText(view, R.id.menu_button_text, text);
		ViewTextBinder.bindImage(view, R.id.menu_button_icon,
				rule.isBlocked() ? R.drawable.list_icon_history_item_blocked : R.drawable.list_icon_history_item_allowed);
	}
}
