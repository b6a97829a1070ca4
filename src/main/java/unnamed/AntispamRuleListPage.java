/*
 * Lists the antispam rules of one owner, user or admin, fetched from the antispam core by command,
 * and turns menu actions into opening RuleViewPage or sending delete commands. The ruleOwner field
 * is shared state. It decides which adapter view is shown, which rules reloadRules asks for, which
 * menu and item flags are offered, whether an opened rule is in edit or view mode, and it is saved
 * and restored with the page state. onAttach forces a load for the current owner, while the owner
 * buttons reload only when the owner actually changes.
 */
package unnamed;

import com.quanorix.ems2.R;
import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;
import com.quanorix.ems2.gui.common.fragments.PageFragment;

import java.util.LinkedList;

import unnamed.AntispamRule.RuleOwner;

@PageName(name = "AntispamRuleList")
public class AntispamRuleListPage extends BaseListPage<AntispamRule> implements BaseListPage.ListPageCallback<AntispamRule> {
    private RuleListAdapter ruleAdapter;
    /**
     * Current owner, USER or ADMIN. Every reload and every flag computation reads it.
     */
    private RuleOwner ruleOwner;

    public AntispamRuleListPage() {
        // The adapter is built here so that onAttach can take its controller; the page
        // starts on user rules.
        ruleAdapter = new RuleListAdapter(ProtectionChecks.hasTelephony(), DeviceVersion.getSdkVersion());
        ruleOwner = AntispamRule.RuleOwner.USER;
    }

    @Override
    public void onAttach(PageFragment fragment) {
        super.onAttach(fragment);
        setController(ruleAdapter.getController());
        setCallback(this);
        ruleAdapter.setOnFragmentClickLissener(this);
        setHelpTopic("help_antispam_rules");
        fragment.setTitle(R.string.menu_rule_list);
        // force is true because ruleOwner already equals the value passed, and without it no rules
        // would be loaded on attach.
        setOwner(ruleOwner, true);
    }

    @Override
    public void onButtonClicked(int id) {
        switch (id) {
            case R.id.user_defined_button:
                setOwner(RuleOwner.USER, false);
                break;
            case R.id.admin_defined_button:
                setOwner(RuleOwner.ADMIN, false);
                break;
        }
        // The owner is switched, and its rules reloaded, before the base class handles the same
        // click.
        super.onButtonClicked(id);
    }

    private void reloadRules() {
        // The owner is sent as the command data, and the result is cast without a check to the
        // list type this page expects.
        Command response = CommandDispatcher.sendCommandWithData(ModuleAddress.ANTISPAM_CORE, CmdCode.ANTISPAM_GET_RULES, ruleOwner);
        @SuppressWarnings("unchecked")
        LinkedList<AntispamRule> items = (LinkedList<AntispamRule>) response.getResult();
        ruleAdapter.getController().addAll(items);
        refreshItems();
    }

    @Override
    public int getMenuFlags() {
        int flags = super.getMenuFlags();
        // Admins and users get different bits: 32768 for ADMIN, when their rules can be edited,
        // 4 for USER.
        flags |= ruleOwner == RuleOwner.ADMIN ? (canEditRules() ? 32768 : 0) : 4;
        return flags;
    }

    // menu flags depend on the rule owner and on how many rules are selected
    @Override
    public int getItemFlags(int howManySelected) {
        int flags = 0;
        if(howManySelected == 0) {
            flags |= ruleOwner == RuleOwner.ADMIN ? (canEditRules() ? 32768 : 0) : 4;
        }

        if(howManySelected == 1) {
            // One selected rule gives 1 when editable and 16384 otherwise. onAction treats both
            // alike by opening the rule page, and buildEditArgs then picks edit or view mode. For
            // example, one selected USER rule gives 1 | 2 = 3, while one selected ADMIN rule
            // without admin access gives 16384.
            flags |= canEditRules() ? 1 : 16384;
        }

        if(howManySelected > 0) {
            // Any selection adds the owner-dependent bit 65536 for ADMIN (when editable) or 2 for
            // USER.
            flags |= ruleOwner == RuleOwner.ADMIN ? (canEditRules() ? 65536 : 0) : 2;
        }
        return flags;
    }

    private void setOwner(RuleOwner ruleOwner, boolean force) {
        // Choosing the owner already shown does nothing unless forced, so pressing the active
        // owner's button does not reload.
        if(force || ruleOwner != this.ruleOwner) {
            switch (ruleOwner) {
                case USER:
                    this.ruleOwner = RuleOwner.USER;
                    ruleAdapter.showUserRules();
                    break;

                case ADMIN:
                    this.ruleOwner = RuleOwner.ADMIN;
                    ruleAdapter.showAdminRules();
                    break;
            }
            reloadRules();
        }
    }

    @Override
    public void onRuleClicked(AntispamRule rule) {
        openPage(RuleViewPage.class, buildEditArgs());
    }

    @Override
    public void onAction(int actionId) {
        switch (actionId) {
            case 1:
            case 16384:
                openPage(RuleViewPage.class, buildEditArgs());
                break;


            case 2:
            case 65536:
                // One delete command is sent to the UI module for each selected rule, and the list
                // is then reloaded once.
                for (AntispamRule antispamRule : ruleAdapter.getController().getSelectedItems()) {
                    CommandDispatcher.sendCommandWithData(ModuleAddress.ANTISPAM_UI, CmdCode.ANTISPAM_DELETE_RULE, antispamRule);
                }
                reloadRules();
                break;

            case 4:
            case 32768:
                // A new rule is opened with only the owner, with no mode or rule index.
                openPage(RuleViewPage.class, RuleViewPage.createArgs(ruleOwner));
                break;
        }
        super.onAction(actionId);
    }

    private boolean canEditRules() {
        // User rules are always editable. Admin rules are editable only with admin access.
        return ruleOwner == RuleOwner.USER || PermissionChecker.hasAccess(AccessLevel.ADMIN);
    }

    private StateWriter<OwnerStateKey> buildEditArgs() {
        // The first selected rule is used, and its position in the controller's full item list is
        // passed to RuleViewPage as the rule id.
        AntispamRule selectedRule = ruleAdapter.getController().getSelectedItems().getFirst();
        int selectedRuleId = ruleAdapter.getController().getItems().indexOf(selectedRule);
        BaseEditPage.EditMode mode = canEditRules() ? BaseEditPage.EditMode.EDIT_MODE : BaseEditPage.EditMode.VIEW_MODE;

        return RuleViewPage.createArgs(mode, selectedRuleId, ruleOwner);
    }

    @Override
    public BaseLayoutPage getRuleAdapter() {
        return ruleAdapter;
    }

    @Override
    public void saveState(StateWriter<OwnerStateKey> state) {
        super.saveState(state);
        // The owner is saved so that restoreState can put the page back on the same rule set.
        state.write(OwnerStateKey.RULE_OWNER, ruleOwner);
    }

    @Override
    public void restoreState(StateReader<OwnerStateKey> state) {
        super.restoreState(state);
        ruleOwner = state.readEnum(OwnerStateKey.RULE_OWNER, AntispamRule.RuleOwner.class);
    }
}
