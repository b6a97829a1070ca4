package unnamed;

import android.view.View;

import java.util.LinkedList;

/**
 * A list of items shown as rows, with selection and listeners.
 */
public interface ListAdapter<T> extends ViewBindable {

	/** The direction of a binding between an item and its row. */
	enum BindDirection {
		/**
		 * EntityToView fills the row from the item; ViewToEntity reads the row's edits back into
		 * the item.
		 */
		EntityToView, ViewToEntity
	}

	/** Fills a row from its item, or the item from its row. */
	interface ItemBinder<T> {
		/**
		 * One binder serves both directions, so it must check direction before writing either
		 * side.
		 */
		void bind(T item, View view, BindDirection direction);
	}

	interface LongClickListener<T> {
		void onItemLongClick(T item);
	}

	/** Told of a click on a row in pick mode. */
	interface ClickListener<T> {
		void onItemClick(T item, View view);
	}

	/** Told that the items or their selection changed. */
	interface ChangeListener {
		void onChanged();
	}

	void addAll(Iterable<T> items);

	boolean isViewSelected(View view);

	void removeItemData(T item);

	int getSelectedCount();

	LinkedList<T> getSelectedItems();

	void deselectAll(boolean showView);

	void setMultiSelect(boolean enable);

	void setLongClickListener(LongClickListener<T> listener);

	void setClickListener(ClickListener<T> listener);

	void setAllowDuplicates(boolean allow);

	void setShowLoading(boolean show);

	void setItems(Iterable<T> items);

	void setSortable(boolean sortable);

	void setCollapsible(boolean collapsible);

	void setFooterVisible(boolean visible);

	boolean isItemView(View view);
}
