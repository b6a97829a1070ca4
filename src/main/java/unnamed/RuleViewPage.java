package unnamed;

import android.os.Build;

import com.quanorix.ems2.R;
import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;
import com.quanorix.ems2.common.ReplyCmdCode;
import com.quanorix.ems2.core.EmsApplication;
import com.quanorix.ems2.gui.common.controllers.ActionButton;
import com.quanorix.ems2.gui.common.fragments.PageFragment;

import java.util.LinkedList;

/**
 * One antispam rule in the rule editor: a new rule, or the owner's rule at an index of its list,
 * edited and saved, or only viewed. A new rule may come filled with a caller's number and name.
 */
@PageName(name = "AntispamRuleView")
public class RuleViewPage extends BasePage implements CommandBus.ReplyListener {
	/**
	 * The editor is told at construction whether telephony exists and whether SMS rules work,
	 * which needs a system before KitKat.
	 */
	private final RuleEditorPage editor = new RuleEditorPage(ProtectionChecks.hasTelephony(),
			DeviceVersion.getSdkVersion() < Build.VERSION_CODES.KITKAT);
	private final Channel channel = new Channel(this);
	private BaseEditPage.EditMode mode = BaseEditPage.EditMode.EDIT_MODE;
	private int ruleIndex = -1;
	private AntispamRule.RuleOwner owner = AntispamRule.RuleOwner.USER;
	private AntispamRule rule;

	/** The arguments for a new rule of the owner. */
	public static StateWriter<OwnerStateKey> createArgs(AntispamRule.RuleOwner owner) {
		// The index -1 marks a new rule.
		return createArgs(BaseEditPage.EditMode.EDIT_MODE, -1, owner);
	}

	/** The arguments for the owner's rule at the index of its list, edited or viewed. */
	public static StateWriter<OwnerStateKey> createArgs(BaseEditPage.EditMode mode, int ruleIndex, AntispamRule.RuleOwner owner) {
		StateWriter<OwnerStateKey> args = new StateWriter<OwnerStateKey>();
		args.write(OwnerStateKey.EDIT_MODE, mode);
		args.write(OwnerStateKey.RULE_INDEX, ruleIndex);
		args.write(OwnerStateKey.RULE_OWNER, owner);
		return args;
	}

	/** The arguments for a new rule of the owner for this number and name. */
	public static StateWriter<OwnerStateKey> createArgs(String number, String displayName, AntispamRule.RuleOwner owner) {
		StateWriter<OwnerStateKey> args = createArgs(owner);
		args.write(OwnerStateKey.RULE_PHONE_NUMBER, number);
		args.write(OwnerStateKey.RULE_PERSON_NAME, displayName);
		return args;
	}

	public RuleViewPage() {
		editor.setRuleTypes(RuleType.listAll());
		editor.setGroups(ContactGroup.loadAll(ServiceLocator.get(EmsApplication.class).getContentResolver()));
	}

	@Override
	public BaseLayoutPage getContent() {
		return editor;
	}

	@Override
	public void onAttach(PageFragment fragment) {
		super.onAttach(fragment);
		fragment.setTitle(R.string.antispam_rule);
		editor.setOnFragmentClickLissener(this);
		// View mode gets no save or cancel buttons.
		if (!editor.isViewMode()) {
			setActionButtons(new ActionButton(R.id.submit_button, 0, R.string.antispam_save),
					new ActionButton(R.id.cancel_button, 0, R.string.common_cancel));
		}
		// The rule is fetched once per page instance; a later attach loads the same object again.
		if (rule == null) {
			// The owner's whole list is fetched just to pick one rule by its index.
			LinkedList<AntispamRule> rules = (LinkedList<AntispamRule>) CommandDispatcher.sendCommandWithData(
					ModuleAddress.ANTISPAM_CORE, CmdCode.ANTISPAM_GET_RULES, owner).getResult();
			// An index of -1, or one outside the list, gives a new, empty rule.
			rule = ruleIndex >= 0 && ruleIndex < rules.size() ? rules.get(ruleIndex) : new AntispamRule();
			rule.setOwner(owner);
		}
		editor.loadRule(rule);
	}

	@Override
	public void onFragmentClick(int viewId) {
		if (viewId == R.id.submit_button) {
			// The editor writes its fields into the rule before the rule is sent to be saved.
			editor.saveRule(rule);
			CommandDispatcher.sendCommandWithData(ModuleAddress.ANTISPAM_CORE, CmdCode.ANTISPAM_SAVE_RULE, rule);
			close();
		} else if (viewId == R.id.cancel_button) {
			close();
		} else if (viewId == R.id.pick_from_contact) {
			// the contacts module answers on this page's channel once a contact is picked
			channel.sendCommand(new Command(ModuleAddress.CONTACTS, CmdCode.UI_CHANNEL_INIT));
			channel.sendCommand(new Command(ModuleAddress.CONTACTS, CmdCode.CONTACTS_PICK_CONTACT));
		}
	}

	@Override
	public void onReplyReceived(Reply reply) {
		// A contact that arrives after the editor's view is gone is ignored.
		if (reply.getCmdCode() == ReplyCmdCode.CONTACT_SELECTED && editor.isBound()) {
			editor.fillFromContact((ContactInfo) reply.getData());
		}
	}

	@Override
	public void saveState(StateWriter<OwnerStateKey> state) {
		// Only mode, index and owner are saved, not unsaved edits. After re-creation the rule is
		// fetched again by its index.
		state.write(OwnerStateKey.EDIT_MODE, mode);
		state.write(OwnerStateKey.RULE_INDEX, ruleIndex);
		state.write(OwnerStateKey.RULE_OWNER, owner);
	}

	/** The arguments, or the state saved before re-creation; the editor's mode is set before its view is made. */
	@Override
	public void restoreState(StateReader<OwnerStateKey> state) {
		mode = state.readEnum(OwnerStateKey.EDIT_MODE, BaseEditPage.EditMode.class);
		ruleIndex = state.readInt(OwnerStateKey.RULE_INDEX);
		owner = state.readEnum(OwnerStateKey.RULE_OWNER, AntispamRule.RuleOwner.class);
		editor.setEditMode(mode);
	}
}
