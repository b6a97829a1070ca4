package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One row of a SelectableListController: its item, its view (the row carries this ListItem as its
 * tag) and its selection. A selected row that shows its detail uses the alternative layout.
 */
public class ListItem<T> {
	private final SelectableListController<T> owner;
	private final int itemLayoutId;
	private final int altLayoutId;
	private final int dividerLayoutId;
	private T data;
	private boolean selected;
	private boolean active;
	private View view;
	private View divider;

	public ListItem(SelectableListController<T> owner, int itemLayoutId, int altLayoutId, int dividerLayoutId, T data,
			boolean active) {
		this.owner = owner;
		this.itemLayoutId = itemLayoutId;
		this.altLayoutId = altLayoutId;
		this.dividerLayoutId = dividerLayoutId;
		this.data = data;
		// A row created active starts selected as well.
		this.selected = active;
		this.active = active;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public View getView() {
		return view;
	}

	public boolean isSelected() {
		return selected;
	}

	/** True while the row shows its detail. */
	public boolean isActive() {
		return active;
	}

	/**
	 * Adds the row at the end of the list. The first row takes the place of the empty or loading
	 * view; later rows follow a divider.
	 */
	public void attach() {
		LinearLayout container = owner.getContainer();
		// Any child without a ListItem tag is the empty or loading view, and it is cleared when
		// the first row arrives.
		if (!hasRows(container)) {
			container.removeAllViews();
		} else if (dividerLayoutId != 0) {
			divider = LayoutInflater.from(container.getContext()).inflate(dividerLayoutId, container, false);
			container.addView(divider);
		}
		view = createView(container);
		container.addView(view);
		// Bound after it is added, so the binder sees a row already in the list.
		owner.callAdapter(data, view, ListAdapter.BindDirection.EntityToView);
	}

	public void detach() {
		LinearLayout container = owner.getContainer();
		container.removeView(view);
		// The first row has no divider; only rows added after it remove one.
		if (divider != null) {
			container.removeView(divider);
		}
	}

	public void setSelected(boolean selected, boolean showDetail) {
		boolean wasActive = active;
		this.selected = selected;
		// The detail shows only when selected, asked for and the list is collapsible; deselecting
		// always closes it.
		active = selected && showDetail && owner.isCollapsible();
		// Before attach there is no row yet; the state is kept and createView applies it.
		if (view == null) {
			return;
		}
		// When both layouts are the same, the row is only marked, not rebuilt.
		if (active != wasActive && altLayoutId != itemLayoutId) {
			// the row changes between its short and its detail layout
			LinearLayout container = owner.getContainer();
			int index = container.indexOfChild(view);
			container.removeViewAt(index);
			view = createView(container);
			// Put back at the same index, so it keeps its place among rows and dividers.
			container.addView(view, index);
			owner.callAdapter(data, view, ListAdapter.BindDirection.EntityToView);
		}
		view.setSelected(selected);
	}

	public void deselect() {
		setSelected(false, false);
	}

	private View createView(LinearLayout container) {
		View row = LayoutInflater.from(container.getContext()).inflate(active ? altLayoutId : itemLayoutId, container, false);
		// The tag lets the controller find this ListItem from a clicked row, and lets hasRows tell
		// rows from placeholders.
		row.setTag(this);
		row.setOnClickListener(owner);
		row.setClickable(owner.isItemClickable());
		row.setOnLongClickListener(owner);
		row.setSelected(selected);
		return row;
	}

	private static boolean hasRows(LinearLayout container) {
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i).getTag() instanceof ListItem) {
				return true;
			}
		}
		return false;
	}
}
