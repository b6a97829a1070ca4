package unnamed;

import android.util.SparseArray;

/**
 * The content of a menu page: its buttons, found by their view ids.
 */
public class MenuLayout extends BaseLayoutPage {
	private final SparseArray<MenuButton> buttons = new SparseArray<MenuButton>();

	/**
	 * A second button under the same view id replaces the first.
	 */
	protected void addButton(int viewId, MenuButton button) {
		buttons.put(viewId, button);
	}

	/**
	 * Null for an id no button was added under.
	 */
	public MenuButton findView(int viewId) {
		return buttons.get(viewId);
	}
}
