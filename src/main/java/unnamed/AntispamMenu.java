/*
 * Drives the antispam menu page: it fills three menu buttons with the rule count, the number of
 * newly blocked communications and the last blocked sender, and sends button presses on to other
 * pages. loadContent fetches both rule counts and the new-blocked count synchronously through
 * CommandDispatcher, then posts an asynchronous command on the page's command bus. Replies arrive
 * in onReplyReceived, which can refresh the blocked count or store a history item for display.
 * lastBlockedCall is the state shared between the reply handler and the click handler, and the
 * block button stays disabled until a history item has been shown.
 */
package unnamed;

import com.quanorix.ems2.R;
import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;
import com.quanorix.ems2.gui.common.fragments.PageFragment;

import java.util.LinkedList;

@PageName(name = "AntispamMenu")
public class AntispamMenu extends BaseMenuPage implements CommandBus.ReplyListener, ButtonPanel.ButtonListener {
    private AntispamMainMenuPage menuContent = new AntispamMainMenuPage();
    /**
     * Set only by showLastCommunication and read when the block-last button is pressed, which is
     * why that button starts out disabled.
     */
    private HistoryItem lastBlockedCall;

    @Override
    public BaseLayoutPage getContent() {
        return getPageAdapter();
    }

    public AntispamMenu() {
        super(ModuleAddress.ANTISPAM_UI);
    }

    @Override
    public void onAttach(PageFragment fragment) {
        super.onAttach(fragment);
        fragment.setTitle(R.string.menu_antispam);
        setHelpTopic("help_antispam");
    }

    @Override
    protected void loadContent() {
        // Rules are counted per owner and then summed. For example, 2 user rules and 3 admin rules
        // give a plural label for 5.
        int userCount = (Integer) CommandDispatcher.sendCommandWithData(
                ModuleAddress.ANTISPAM_UI,
                CmdCode.ANTISPAM_GET_RULES_COUNT,
                AntispamRule.RuleOwner.USER
        ).getResult();

        int adminCount = (Integer) CommandDispatcher.sendCommandWithData(
                ModuleAddress.ANTISPAM_UI,
                CmdCode.ANTISPAM_GET_RULES_COUNT,
                AntispamRule.RuleOwner.ADMIN
        ).getResult();
        int count = userCount + adminCount;

        menuContent.findView(R.id.antispam_rules).setText(
                ResourceUtils.quantityString(
                        count,
                        R.plurals.antispam_rules
                )
        );

        count = (Integer) CommandDispatcher.sendCommand(
                ModuleAddress.ANTISPAM_UI,
                CmdCode.ANTISPAM_GET_NEW_BLOCKED_COUNT
        ).getResult();
        updateBlockedCount(count);

        // The button is disabled on every load and is enabled again only by showLastCommunication
        // once a history item is received.
        MenuButton blockLastCommunicationBtn = menuContent.findView(R.id.antispam_block_last_comunication);
        blockLastCommunicationBtn.setState(BaseButton.ButtonState.DISABLED);
        blockLastCommunicationBtn.setBackground(R.drawable.button_large_warning_background);
        blockLastCommunicationBtn.setTextColor(R.color.text_large_button_warning);
        blockLastCommunicationBtn.setIconColor(R.color.text_large_button_warning);
        getCommandBus().sendCommand(new Command(
                ModuleAddress.ANTISPAM_UI,
                CmdCode.ANTISPAM_GET_LAST_COMUNICATION
        ));
    }

    private void updateBlockedCount(int count) {
        MenuButton blockedBtn = menuContent.findView(R.id.antispam_history);
        // A count above zero marks the button as needing attention. For zero, the separate
        // no-blocked string is the fallback passed to quantityString.
        blockedBtn.setState(count > 0 ? BaseButton.ButtonState.ATTENTION_REQUIRED : BaseButton.ButtonState.NORMAL);
        blockedBtn.setText(
                ResourceUtils.quantityString(count,
                        R.plurals.antispam_blocked_comunication,
                        R.string.antispam_no_blocked_comunication
                )
        );
    }

    @Override
    public MenuLayout getPageAdapter() {
        return menuContent;
    }

    @Override
    public void onButtonClicked(int buttonId) {
        switch (buttonId) {
        case R.id.antispam_block_last_comunication:
            String number;
            // An empty address is replaced by the unknown-number string before the rule page
            // opens, so the new user rule is never given an empty number.
            if (StringUtils.isEmpty(lastBlockedCall.getAddress()))
                number = ResourceStrings.getString(R.string.antispam_unknown);
            else {
                number = lastBlockedCall.getAddress();
            }
            openPage(RuleViewPage.class,
                     RuleViewPage.createArgs(number, lastBlockedCall.getName(), AntispamRule.RuleOwner.USER));
            AnalyticsTracker.trackEvent(AnalyticsAction.ANTISPAM_BLOCK_LAST_COMMUNICATION);
            break;
        case R.id.antispam_rules:
            openPage(AntispamRuleListPage.class);
            break;
        case R.id.antispam_history:
            openPage(AntispamHistoryViewPage.class);
            break;
        default:
            super.onButtonClicked(buttonId);
            break;
        }
    }

    @Override
    public void onReplyReceived(Reply reply) {
        switch (reply.getCmdCode()) {
        case ANTISPAM_GET_HISTORY_LAST:

            // The cast is unchecked and only the first element is used. A null or empty list
            // leaves the button as it was.
            @SuppressWarnings("unchecked") LinkedList<HistoryItem> items = (LinkedList<HistoryItem>) reply
                    .getData();

            if (items != null && items.size() > 0) {
                showLastCommunication(items.getFirst());
            }

            break;
        case ANTISPAM_GET_NEW_BLOCKED_COUNT:
            updateBlockedCount((Integer) reply.getData());
            break;
        default:
            break;
        }
        // The base class still receives every reply, including the ones handled above.
        super.onReplyReceived(reply);
    }

    private void showLastCommunication(HistoryItem item) {
        lastBlockedCall = item;

        if (lastBlockedCall != null) {
            MenuButton blockLastCommunicationBtn = menuContent.findView(R.id.antispam_block_last_comunication);

            // Example: address "555" with name "Shop" gives "555 Shop". Address "555" with an
            // empty name gives "555 " followed by the hidden-number string. An empty address with
            // an empty name gives the hidden-number string alone.
            StringBuilder sender = new StringBuilder();
            if (!StringUtils.isEmpty(lastBlockedCall.getAddress())) {
                sender.append(lastBlockedCall.getAddress());
                sender.append(" ");
            }

            if (!StringUtils.isEmpty(lastBlockedCall.getName())) {
                sender.append(lastBlockedCall.getName());
            } else {
                sender.append(ResourceStrings.getString(R.string.antispam_hidden_number));
            }

            // A call item gets the block-last-caller title; any other kind gets the SMS-sender
            // title.
            blockLastCommunicationBtn.setTitle(item.getKind() == HistoryItem.EntryKind.CALL ?
                              R.string.antispam_block_last_caller :
                              R.string.antispam_block_last_sms_sender);
            blockLastCommunicationBtn.setText(sender.toString());
            blockLastCommunicationBtn.setState(BaseButton.ButtonState.NORMAL);
            blockLastCommunicationBtn.setBackground(R.drawable.button_large_warning_background);
        }
    }
}
