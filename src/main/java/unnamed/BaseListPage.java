package unnamed;

import com.quanorix.ems2.R;
import com.quanorix.ems2.gui.common.controllers.ActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A page that lists items: the actions it offers come from its menu flags and, for the selected
 * items, from its callback's item flags; an action's flag is its id.
 */
public abstract class BaseListPage<T> extends BasePage {

	public interface ListPageCallback<T> {
		void onRuleClicked(T item);

		int getItemFlags(int selectedCount);
	}

	/** The action flags and the labels of their buttons. */
	private static final int[][] ACTIONS = {
			{1, R.string.common_edit}, {2, R.string.common_delete}, {4, R.string.common_add},
			{16384, R.string.common_view}, {32768, R.string.common_add}, {65536, R.string.common_delete}};

	private SelectableListController<T> controller;
	private ListPageCallback<T> callback;

	public abstract BaseLayoutPage getRuleAdapter();

	@Override
	public BaseLayoutPage getContent() {
		return getRuleAdapter();
	}

	/** The list whose rows are the items; the actions follow its selection. */
	public void setController(SelectableListController<T> controller) {
		this.controller = controller;
		// Every change the list reports rebuilds the actions. The callback must be set before
		// that, because refreshItems and item clicks call it without a null check.
		controller.setChangeListener(new ListAdapter.ChangeListener() {
			@Override
			public void onChanged() {
				refreshItems();
			}
		});
		controller.setClickListener(new ListAdapter.ClickListener<T>() {
			@Override
			public void onItemClick(T item, android.view.View view) {
				callback.onRuleClicked(item);
			}
		});
	}

	public void setCallback(ListPageCallback<T> callback) {
		this.callback = callback;
	}

	public int getMenuFlags() {
		return 0;
	}

	/**
	 * Offers the actions that the flags allow for the items now selected.
	 */
	public void refreshItems() {
		// Menu flags and item flags are OR-ed. For example, menu flags 4 with item flags 3 give 7,
		// which offers edit, delete and add in table order.
		int flags = getMenuFlags() | callback.getItemFlags(controller.getSelectedCount());
		List<ActionButton> buttons = new ArrayList<ActionButton>();
		for (int[] action : ACTIONS) {
			if ((flags & action[0]) != 0) {
				buttons.add(new ActionButton(action[0], 0, action[1]));
			}
		}
		setActionButtons(buttons.toArray(new ActionButton[0]));
	}

	@Override
	public void onFragmentClick(int viewId) {
		// A click id that matches a listed flag is an action. Any other id is a button of the
		// content.
		for (int[] action : ACTIONS) {
			if (action[0] == viewId) {
				onAction(viewId);
				return;
			}
		}
		onButtonClicked(viewId);
	}

	public void onButtonClicked(int id) {
	}

	public void onAction(int actionId) {
	}
}
