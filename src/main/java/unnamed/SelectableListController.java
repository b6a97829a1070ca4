package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quanorix.ems2.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * <p>
 * Control class for list of selectable items.
 * Single click sets as selected, long click notifies the long click listener and selects the item.
 * <p>
 * Provides selecting and resetting of items.
 * Can enable multiple select.
 */
public class SelectableListController<T> implements View.OnClickListener, View.OnLongClickListener, ViewBindable, ListAdapter<T>, Throttle.Callback {

    /**
     * List of items
     */
    protected List<ListItem<T>> items = new LinkedList<ListItem<T>>();

    /**
     * Flag signalizing that more then 1 item can be selected
     */
    private boolean multiSelect;

    /**
     * Can duplicate values be added
     */
    private boolean allowDuplicates;

    /**
     * Layout used for every item in list
     */
    protected int itemLayoutId;

    /**
     * Alternative item layout
     */
    protected int itemLayoutAltId;

    /**
     * Layout used between items.
     */
    protected int dividerLayoutId;

    /**
     * Layouts used when empty or loading
     */
    protected int emptyLayoutId, loadingLayoutId;

    private boolean pickMode = false;

    /**
     * Flag signalizing that list is loading, loading layout Id should be set.
     */
    private boolean showLoading = false;
    private boolean showEmpty = true;

    /**
     * Items that are set are put in their natural order.
     */
    private boolean sortable;

    /**
     * A selected row opens to its detail layout and closes again when deselected.
     */
    private boolean collapsible = true;

    /**
     * Whether a click on a row selects it.
     */
    private boolean itemClickable = true;

    private View loadingView;

    private View emptyView;

    /**
     * Binds entities to item views and back
     */
    private ItemBinder<T> adapter;

    /**
     * Called when an item is long clicked
     */
    private LongClickListener<T> longClickListener;

    /**
     * Called when an item is clicked in pick mode
     */
    private ClickListener<T> clickListener;

    /**
     * Listener for changes of the items or of their selection
     */
    private ChangeListener changeListener;

    /**
     * Items waiting to be attached in delayed batches.
     */
    private LinkedBlockingQueue<ListItem<T>> pendingQueue = new LinkedBlockingQueue<ListItem<T>>();
    private static final int BATCH_ADD_SIZE = 10;
    private static final int BATCH_ADD_DELAY = 50;

    /**
     * Time of the last scheduled batch, or 0 if none.
     */
    private long lastEnqueueTime = 0;

    //number of items attached directly
    private int addedCount = 0;

    /**
     * If set to true, items beyond the first batch are attached in delayed batches; otherwise items are attached at once.
     */
    private boolean batchingEnabled = true;

    /**
     * Container for items, direct parent for items
     */
    protected LinearLayout container;

    public SelectableListController(int itemLayoutId, int itemLayoutAltId, ItemBinder<T> itemBinder) {
        this.itemLayoutId = itemLayoutId;
        this.itemLayoutAltId = itemLayoutAltId;
        dividerLayoutId = R.layout.divider_small;
        emptyLayoutId = R.layout.control_listview_empty;
        loadingLayoutId = R.layout.control_listview_loading;
        adapter = itemBinder;

        setMultiSelect(false);
    }

    public SelectableListController(int layoutId, ItemBinder<T> itemBinder) {
        this(layoutId, layoutId, itemBinder);
    }

    LinearLayout getContainer() {
        return container;
    }

    /**
     * Replace all items with the items from list.
     *
     * @param items List of Entities to add
     */
    @Override
    public void addAll(Iterable<T> items) {
        clearItems();
        for (T item : items) {
            addItem(item);
        }
    }

    /**
     * Replace all items with the given ones, in their natural order when the list is sortable.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setItems(Iterable<T> items) {
        List<T> list = new ArrayList<T>();
        for (T item : items) {
            list.add(item);
        }
        if (sortable) {
            Collections.sort((List) list);
        }
        addAll(list);
    }

    /**
     * Add single item to list.
     *
     * @param item Entity to add
     */
    public void addItem(T item) {
        addItem(item, false);
    }

    public ItemBinder<T> getAdapter() {
        return adapter;
    }

    /**
     * Add single item to list and select it.
     *
     * @param item     Entity to add
     * @param isActive True - if should be selected
     */
    public void addItem(T item, boolean isActive) {
        // Duplicates are checked with equals on the entity, so with allowDuplicates off an equal
        // value is dropped silently and no change is notified.
        boolean addItem = allowDuplicates || !containsItem(item);
        if (addItem) {
            ListItem<T> listItem = new ListItem<T>(this, itemLayoutId, itemLayoutAltId, dividerLayoutId, item, isActive);
            items.add(listItem);
            // The item is already in items even while its view waits in the queue, so getItemCount
            // and containsItem count it before it is attached.
            enqueueItem(listItem);
            notifyChanged();
        }
    }

    /**
     * Attach the item now or queue it for a delayed batch.
     *
     * @param item The item to add.
     */
    void enqueueItem(ListItem<T> item) {
        // The first BATCH_ADD_SIZE items (10) are attached at once; later ones wait in
        // pendingQueue. clearItems resets addedCount, so after a clear the first 10 new items are
        // attached at once again.
        if (batchingEnabled && addedCount >= BATCH_ADD_SIZE) {
            pendingQueue.add(item);
            long oldTime = lastEnqueueTime;
            long currentTime = Clock.currentTimeMillis();
            // A flush is scheduled at most once per BATCH_ADD_DELAY (50) ms window; onDelayed
            // reschedules itself while items remain, so queued items are not stranded.
            if (currentTime - oldTime >= BATCH_ADD_DELAY) {
                lastEnqueueTime = currentTime;

                Throttle.schedule(this, BATCH_ADD_DELAY);
            }
            return;
        }

        item.attach();
        addedCount++;
    }

    @Override
    public void onDelayed() {
        if (!pendingQueue.isEmpty()) {
            List<ListItem<T>> subList = new LinkedList<ListItem<T>>();
            // Attaches at most 10 items per run, so 35 queued items take four runs about 50 ms
            // apart.
            pendingQueue.drainTo(subList, BATCH_ADD_SIZE);
            for (ListItem<T> item : subList) {
                item.attach();
            }

            if (!pendingQueue.isEmpty()) {
                Throttle.schedule(this, BATCH_ADD_DELAY);
            }
        }
    }

    /**
     * Select single Entity.
     */
    public void selectItem(T item) {
        setItemSelected(item, true);
    }

    /**
     * Removes Entity from selection.
     */
    public void deselectItem(T item) {
        setItemSelected(item, false);
    }

    /**
     * Select or deselect the first item with the given entity
     */
    private void setItemSelected(T data, boolean selected) {
        for (ListItem<T> listItem : items) {
            T item = listItem.getData();
            // Only the first matching item changes; entries whose data is null never match.
            if (item != null && item.equals(data)) {
                applySelection(listItem, selected);
                return;
            }
        }
    }

    /**
     * Select item for view
     *
     * @param isActive true - selects view, false - deselects it
     */
    private void setViewSelected(View v, boolean isActive) {
        applySelection((ListItem<T>) v.getTag(), isActive);
    }

    private void applySelection(ListItem<T> listItem, boolean isActive) {
        // Returns early when the state already matches, so repeated calls do not touch the view or
        // the selection count.
        if (listItem.isSelected() == isActive)
            return;
        if (isMultiSelect()) {
            // In multi-select, a lone selected item shows its detail; once a second item joins it,
            // the first one stays selected without its detail, and the new item is set without it
            // too; from two selected items on, items are simply added.
            switch (getSelectedCount()) {
                case 0:
                    listItem.setSelected(isActive, true);
                    break;
                case 1:
                    // hide the detail of the lone selection first
                    for (ListItem<T> selectedItem : items) {
                        if (selectedItem.isSelected()) selectedItem.setSelected(true, false);
                    }
                    listItem.setSelected(isActive, false);
                    break;
                default:
                    listItem.setSelected(isActive, false);
                    break;
            }
        } else {
            listItem.setSelected(isActive, true);
        }
        notifyChanged();
    }

    /**
     * Clears selection for Entity
     */
    void unselectItem(T item) {
        // Unlike setItemSelected, this deselects every item equal to the entity, not just the
        // first.
        for (ListItem<T> listItem : items) {
            T entityItem = listItem.getData();
            if (entityItem != null && entityItem.equals(item)) {
                listItem.deselect();
                continue;
            }
        }
    }

    /**
     * Call on change of the list's items or of their selection.
     */
    private void notifyChanged() {
        if (changeListener != null) {
            changeListener.onChanged();
        }
    }

    /**
     * Returns true when item for view is selected
     *
     * @return true - when view is selected
     */
    @Override
    public boolean isViewSelected(View view) {
        for (ListItem<T> item : items) {
            if (item.getView() == view) {
                return item.isActive();
            }
        }
        return false;
    }

    /**
     * Removes the first item with specified entity.
     */
    @Override
    public void removeItemData(T item) {
        ListItem<T> itemToRemove = null;
        for (ListItem<T> listItem : items) {
            T entityItem = listItem.getData();
            if (entityItem != null && entityItem.equals(item)) {
                itemToRemove = listItem;
                break;
            }
        }

        if (itemToRemove != null) {
            removeItem(itemToRemove);
        }
        // The empty view is refreshed even when nothing matched.
        updateEmptyState();
    }

    private void removeItem(ListItem<T> item) {
        // An item still waiting in the queue leaves it too, so no later batch attaches it.
        pendingQueue.remove(item);
        item.detach();
        items.remove(item);

        notifyChanged();
    }

    /**
     * Removes item by its view.
     *
     * @param view Item to remove
     */
    public void removeItemByView(View view) {
        ListItem<T> itemToRemove = null;
        for (ListItem<T> item : items) {
            if (item.getView() == view) {
                itemToRemove = item;
                break;
            }
        }
        if (itemToRemove != null) {
            removeItem(itemToRemove);
        }
        updateEmptyState();
    }

    /**
     * @return True if item is in listview
     */
    public boolean containsItem(T item) {
        for (ListItem<T> listItem : items) {
            T collectionItem = listItem.getData();
            if (collectionItem != null && collectionItem.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes all items and their views.
     */
    public void clearItems() {
        // The queue is cleared before the items so a pending batch cannot attach views of items
        // that were removed.
        pendingQueue.clear();
        items.clear();
        addedCount = 0;
        // Requires bindToView to have run first; container is null before that.
        container.removeAllViews();
        updateEmptyState();
    }

    @Override
    public void bindToView(View view) {
        // Items attach straight into the container, so only a LinearLayout is accepted.
        if (!(view instanceof LinearLayout)) {
            throw new IllegalArgumentException("ListView fragment can be bind only to LinearLayout!");
        }
        this.container = (LinearLayout) view;
        LayoutInflater inflater = LayoutInflater.from(container.getContext());

        // prepare empty layout
        if (showEmpty)
            emptyView = inflater.inflate(emptyLayoutId, container, false);
        if (showLoading)
            loadingView = inflater.inflate(loadingLayoutId, container, false);

        // extract current items
        for (int i = 0; i < container.getChildCount(); i++) {
            ListItem<T> item = (ListItem<T>) container.getChildAt(i).getTag();
            if (item != null) {
                items.add(item);
            }
        }

        // While loading, an empty list shows the loading view, or the empty view if no loading
        // view was inflated.
        if (showLoading) {
            updateEmptyView(true);
        } else {
            updateEmptyState();
        }
    }

    /**
     * Runs the adapter on all items in the given direction
     *
     * @param direction Direction of the binding
     */
    public void updateViews(BindDirection direction) {
        for (ListItem<T> item : items) {
            View view = item.getView();
            T data = item.getData();
            if (data != null) {
                adapter.bind(data, view, direction);
            }
        }
    }

    public void updateView(final T data) {
        for (ListItem<T> item : items) {
            final T itemData = item.getData();
            // Matched by reference, not equals, so an equal but distinct object does not refresh
            // its view.
            if (itemData == data) {
                View view = item.getView();
                if (itemData != null) {
                    adapter.bind(itemData, view, BindDirection.EntityToView);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // in pick mode the click is only reported to the click listener
        if (pickMode) {
            v.setSelected(true);
            notifyItemClick(((ListItem<T>) v.getTag()).getData(), v);
            v.setSelected(false);
        } else {
            setViewSelected(v, !v.isSelected());
        }
        // deactivate all other views except clicked
        if (!multiSelect) {
            for (ListItem<T> item : items) {
                if (item != v.getTag()) {
                    applySelection(item, false);
                }
            }
        }
    }

    /**
     * The click is always consumed; a long click also toggles selection through onClick.
     */
    @Override
    public boolean onLongClick(View view) {
        T item = ((ListItem<T>) view.getTag()).getData();
        if (item != null) {
            if (longClickListener != null) {
                longClickListener.onItemLongClick(item);
            }
            //view is selected on long click
            onClick(view);
        }
        return true;
    }

    public void notifyItemClick(T item, final View v) {
        if (clickListener != null) {
            clickListener.onItemClick(item, v);
        }
    }

    void callAdapter(T item, View view, BindDirection viewDirection) {
        if (adapter != null) {
            adapter.bind(item, view, viewDirection);
        }
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Get list of all items data.
     *
     * @return List of item entities
     */
    public LinkedList<T> getItems() {
        LinkedList<T> data = new LinkedList<T>();
        for (ListItem<T> item : items) {
            T dbItem = item.getData();
            if (dbItem != null) {
                data.add(dbItem);
            }
        }
        return data;
    }

    /**
     * Returns number of selected items.
     */
    @Override
    public int getSelectedCount() {
        int count = 0;
        for (ListItem<T> item : items) {
            if (item.isSelected()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public LinkedList<T> getSelectedItems() {
        LinkedList<T> selected = new LinkedList<T>();
        for (ListItem<T> item : items) {
            T entity = item.getData();
            if (item.isSelected() && entity != null) {
                selected.add(item.getData());
            }
        }
        return selected;
    }

    public void setPickMode(boolean pickMode) {
        this.pickMode = pickMode;
    }

    /**
     * Sets all items as deselected
     */
    @Override
    public void deselectAll(boolean showView) {
        for (ListItem<T> item : items) {
            applySelection(item, false);
        }
    }

    /**
     * Sets the multi select flag.
     *
     * @param enable True for multi select, false for single select
     */
    @Override
    public void setMultiSelect(boolean enable) {
        multiSelect = enable;

        if (!enable) {
            // Turning multi-select off with more than one selected item clears all of them.
            List<T> selected = getSelectedItems();
            if (selected.size() > 1) {
                for (T token : selected) {
                    unselectItem(token);
                }
            }
        }
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    /**
     * Set long click listener.
     *
     * @param listener The listener that will be called when a user longclicks in an item.
     */
    @Override
    public void setLongClickListener(LongClickListener<T> listener) {
        this.longClickListener = listener;
    }

    @Override
    public void setClickListener(ClickListener<T> listener) {
        this.clickListener = listener;
    }

    /**
     * Set a listener for changes in the list item count.
     *
     * @param listener The listener that will be called when the item count is changed.
     */
    public void setChangeListener(ChangeListener listener) {
        this.changeListener = listener;
    }

    @Override
    public void setAllowDuplicates(boolean allow) {
        allowDuplicates = allow;
    }

    public void setEmptyLayoutId(int emptyLayoutId) {
        this.emptyLayoutId = emptyLayoutId;
    }

    public void setDividerLayoutId(int dividerLayoutId) {
        this.dividerLayoutId = dividerLayoutId;
    }

    /**
     * Rows added from now on are parted by the small divider, or by none.
     */
    public void setDividerVisible(boolean visible) {
        dividerLayoutId = visible ? R.layout.divider_small : 0;
    }

    /**
     * Whether the empty view is shown when the list is bound with no items.
     */
    public void setShowEmptyView(boolean show) {
        showEmpty = show;
    }

    public void setItemClickable(boolean clickable) {
        itemClickable = clickable;
    }

    boolean isItemClickable() {
        return itemClickable;
    }

    @Override
    public void setShowLoading(boolean show) {
        this.showLoading = show;
    }

    @Override
    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    @Override
    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public boolean isCollapsible() {
        return collapsible;
    }

    /**
     * A line closes the list below its last row.
     */
    @Override
    public void setFooterVisible(boolean visible) {
        container.setDividerDrawable(container.getResources().getDrawable(R.drawable.list_footer));
        container.setShowDividers(visible ? LinearLayout.SHOW_DIVIDER_END : LinearLayout.SHOW_DIVIDER_NONE);
    }

    /**
     * @return true for a row shown in its short layout, false for one that shows its detail
     */
    @Override
    public boolean isItemView(View view) {
        return !((ListItem<T>) view.getTag()).isActive();
    }

    private void updateEmptyState() {
        // empty view handling
        updateEmptyView(false);
    }

    /**
     * Shows the loading or empty view when there are no items.
     *
     * @param loading True when loading view should be shown
     */
    void updateEmptyView(boolean loading) {
        // The container is changed only when the list is empty; with items, any empty or loading
        // view is left as it is.
        if (getItemCount() == 0) {
            container.removeAllViews();
            if (loading) {
                if (loadingView != null) {
                    container.addView(loadingView);
                } else if (emptyView != null) {
                    container.addView(emptyView);
                }
            } else {
                if (emptyView != null) {
                    container.addView(emptyView);
                }
            }
        }
    }

    /**
     * Helping method for extending fragments.
     */
    protected void setAdapter(ItemBinder<T> itemBinder) {
        adapter = itemBinder;
    }

    /**
     * Returns view of the last item.
     *
     * @return View representing last item, or null, if no items in list.
     */
    protected View getLastView() {
        // items is a LinkedList, so get by index walks the list.
        return items.size() == 0 ? null : items.get(items.size() - 1).getView();
    }

    public void setContainerVisible(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Reset list, all items are removed.
     */
    public void reset() {
        clearItems();
    }

    /**
     * Turns on the batching feature. This feature is enabled by default and will add items in delayed batches.
     *
     * @param batchingEnabled If false, items will always added at once.
     */
    public void setBatchingEnabled(boolean batchingEnabled) {
        this.batchingEnabled = batchingEnabled;
    }
}
