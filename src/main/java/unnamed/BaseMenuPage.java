package unnamed;

import com.quanorix.ems2.common.ModuleAddress;
import com.quanorix.ems2.gui.common.fragments.PageFragment;

/**
 * A menu page of a module: its buttons' clicks come to onButtonClicked, it loads its content once
 * shown, and the replies to the commands it sends through getCommandBus come to onReplyReceived.
 */
public abstract class BaseMenuPage extends BasePage implements CommandBus.ReplyListener, ButtonPanel.ButtonListener {
	/**
	 * Created with the page, so the replies to its commands reach onReplyReceived on the main
	 * thread.
	 */
	private final Channel channel = new Channel(this);

	/**
	 * The menu of the given module; the module's replies come back through the page's own channel.
	 */
	public BaseMenuPage(ModuleAddress module) {
	}

	@Override
	public abstract BaseLayoutPage getContent();

	public abstract MenuLayout getPageAdapter();

	@Override
	public void onAttach(PageFragment fragment) {
		super.onAttach(fragment);
		// Menu clicks go to onFragmentClick and then onButtonClicked. Content loads only after the
		// fragment is stored, so loadContent can use it.
		getPageAdapter().setOnFragmentClickLissener(this);
		loadContent();
	}

	protected void loadContent() {
	}

	public Channel getCommandBus() {
		return channel;
	}

	@Override
	public void onFragmentClick(int viewId) {
		onButtonClicked(viewId);
	}

	@Override
	public void onButtonClicked(int buttonId) {
	}

	@Override
	public void onReplyReceived(Reply reply) {
	}
}
