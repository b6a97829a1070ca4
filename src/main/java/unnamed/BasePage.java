package unnamed;

import com.quanorix.ems2.gui.common.controllers.ActionButton;
import com.quanorix.ems2.gui.common.fragments.PageFragment;

/**
 * A page: opened by class in a screen's PageFragment, it shows its content controller's layout,
 * hears the clicks of its content and action buttons, and keeps its state across re-creation.
 */
public abstract class BasePage implements BaseLayoutPage.OnFragmentClickListener {
	private PageFragment fragment;

	/**
	 * What the page shows; a page that is neither a menu nor a list gives it as PageContent.
	 */
	public BaseLayoutPage getContent() {
		// Throws ClassCastException unless the subclass implements PageContent or overrides this,
		// as menu and list pages do.
		return ((PageContent) this).getController();
	}

	/**
	 * The content's view is bound: the page fills it in.
	 */
	public void onAttach(PageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFragmentClick(int viewId) {
	}

	public void setActionButtons(ActionButton... buttons) {
		// Every call to the fragment needs onAttach first, because until then the fragment is
		// null.
		fragment.setActionButtons(buttons);
	}

	/** Makes the action button with this id usable or not. */
	public void setActionEnabled(int viewId, boolean enabled) {
		fragment.setActionEnabled(viewId, enabled);
	}

	public void setHelpTopic(String topic) {
		fragment.setHelpTopic(topic);
	}

	public ScreenActivity getHost() {
		// The fragment's activity must be a ScreenActivity, or this cast throws.
		return (ScreenActivity) fragment.getActivity();
	}

	public void openPage(Class<?> pageClass) {
		// Opens the page with null arguments.
		openPage(pageClass, null);
	}

	/**
	 * Opens the page above this one; the arguments are the new page's first state.
	 */
	public void openPage(Class<?> pageClass, StateWriter<?> args) {
		getHost().showPage(pageClass, args);
	}

	/**
	 * Returns to the page before, or leaves the screen from its first page.
	 */
	public void close() {
		getHost().closePage();
	}

	public void saveState(StateWriter<OwnerStateKey> state) {
	}

	public void restoreState(StateReader<OwnerStateKey> state) {
	}
}
