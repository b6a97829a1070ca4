package unnamed;

import com.quanorix.ems2.R;
import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;
import com.quanorix.ems2.common.ReplyCmdCode;
import com.quanorix.ems2.gui.common.fragments.PageFragment;

import java.util.LinkedList;

/**
 * The antispam history: fetches the calls and messages from the antispam module and shows all of
 * them, or the blocked ones only; those after the previous visit show as new.
 */
@PageName(name = "AntispamHistory")
public class AntispamHistoryViewPage extends BasePage implements CommandBus.ReplyListener {
	private final AntispamHistoryPage history = new AntispamHistoryPage();
	private final Channel channel = new Channel(this);
	/**
	 * Read when the page is built, before the fetch below moves HISTORY_SEEN to now, so it holds
	 * the previous visit.
	 */
	private final long lastVisit = SettingsRegistry.get(AntispamModule.HISTORY_SEEN);
	private LinkedList<HistoryItem> items = new LinkedList<HistoryItem>();
	private boolean blockedOnly;

	@Override
	public BaseLayoutPage getContent() {
		return history;
	}

	@Override
	public void onAttach(PageFragment fragment) {
		super.onAttach(fragment);
		fragment.setTitle(R.string.menu_history);
		history.setOnFragmentClickLissener(this);
		history.setFilterTime(lastVisit);
		channel.sendCommand(new Command(ModuleAddress.ANTISPAM_UI, CmdCode.ANTISPAM_GET_HISTORY));
	}

	@Override
	public void onFragmentClick(int viewId) {
		// Only the two filter buttons are handled; any other id is ignored.
		if (viewId == R.id.blocked_items_button || viewId == R.id.all_items_button) {
			blockedOnly = viewId == R.id.blocked_items_button;
			history.setBlockedSelected(blockedOnly);
			history.setAllSelected(!blockedOnly);
			showItems();
		}
	}

	@Override
	public void onReplyReceived(Reply reply) {
		if (reply.getCmdCode() == ReplyCmdCode.ANTISPAM_GET_HISTORY_COMPLETE) {
			// Other replies are ignored.
			items = (LinkedList<HistoryItem>) reply.getData();
			showItems();
		}
	}

	private void showItems() {
		// Filters a copy, so switching back to all items shows everything again.
		LinkedList<HistoryItem> shown = new LinkedList<HistoryItem>(items);
		if (blockedOnly) {
			shown.removeIf(item -> item.getStatus() != HistoryItem.ItemStatus.BLOCKED);
		}
		history.setItems(shown);
	}
}
