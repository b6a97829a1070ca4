/*
 * Shows the antispam history as a selectable list of call, SMS and MMS entries, with "blocked" and
 * "all" filter buttons above it. The page is both the click listener for those buttons and the row
 * binder for its SelectableListController, so the controller calls bind() for each row it draws.
 * Entries whose time is after filterTime are drawn bold, and blocked ones among them also get a
 * warning background. bindToView must run before setItems, clearSelection, setAllSelected or
 * setBlockedSelected, because those use fields that it assigns.
 */
package unnamed;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.ems2.R;

import java.util.LinkedList;

public class AntispamHistoryPage extends BaseLayoutPage implements ListAdapter.ItemBinder<HistoryItem>{
    private SelectableListController<HistoryItem> historyList;
    private Button blockedButton;
    private Button allButton;
    
    /**
     * Rows with a time strictly greater than this value count as new. Until setFilterTime is
     * called it stays 0, so every item with a positive time is new.
     */
    private long filterTime;

    public AntispamHistoryPage() {
        setLayoutId(R.layout.antispam_page_history_main);
    }

    public void setFilterTime(long filterTime) {
        this.filterTime = filterTime;
    }

    @Override
    public void bindToView(View view) {
        super.bindToView(view);
        blockedButton = (Button) view.findViewById(R.id.blocked_items_button);
        blockedButton.setOnClickListener(this);
        
        allButton = (Button) view.findViewById(R.id.all_items_button);
        allButton.setOnClickListener(this);

        // The first layout is for normal rows and the second for the detail row. Passing this
        // makes bind() the per-row binder.
        historyList = new SelectableListController<HistoryItem>(R.layout.antispam_list_history_item, R.layout.antispam_list_history_item_detail, this);
        historyList.setShowEmptyView(true);
        historyList.bindToView(view.findViewById(R.id.list_layout));
        historyList.setDividerVisible(false);
        historyList.setItemClickable(true);

        // Each bind leaves both filter buttons unselected, so the caller must mark the active
        // filter afterwards with setAllSelected or setBlockedSelected.
        clearSelection();
    }

    @Override
    public void bind(HistoryItem item, View view, ListAdapter.BindDirection direction) {
        String namePart = item.getName();
        String numberPart = item.getAddress();
        TextView nameLabel = (TextView) view.findViewById(R.id.name_label);

        // The label falls back by case: the name if present; otherwise the unknown-number text
        // when an address exists; otherwise the hidden-number text. For example, an empty name
        // with address "123" gives unknown-number.
        if (StringUtils.isEmpty(namePart)){ 
            if (StringUtils.isEmpty(numberPart)) {
                ViewTextBinder.bindText(view, R.id.name_label, R.string.antispam_hidden_number);
            } else {
                ViewTextBinder.bindText(view, R.id.name_label, R.string.antispam_unknown_number);
            }
        } else {
            ViewTextBinder.bindText(view, R.id.name_label, namePart);
        }

        ViewTextBinder.bindText(view,R.id.phone_number, numberPart);

        // A row that is not both new and blocked shows no warning background.
        view.setBackgroundResource(0);
        // The comparison is strict, so an item whose time equals filterTime is drawn as old, in
        // normal type.
        if (filterTime < item.getTime()) {
            nameLabel.setTypeface(null, Typeface.BOLD);
            if (item.getStatus() == HistoryItem.ItemStatus.BLOCKED) {
                // On Android, setBackgroundResource can replace the view's padding with the
                // drawable's own padding. The current padding is therefore read first and restored
                // after the warning background is set.
                int paddingLeft = view.getPaddingLeft();
                int paddingTop = view.getPaddingTop();
                int paddingRight = view.getPaddingRight();
                int paddingBottom = view.getPaddingBottom();

                view.setBackgroundResource(R.drawable.list_item_background_warning);
                view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

            }
        } else {
            nameLabel.setTypeface(null, Typeface.NORMAL);
        }

        ViewTextBinder.bindText(view, R.id.log_date_time, DateFormatter.format(item.getTime()));
        // The icon depends on kind, direction and status. IN picks an incoming icon and any other
        // direction an outgoing one, and BLOCKED picks the disabled variant. For example, a
        // blocked outgoing SMS gets icon_sms_out_disabled. A kind not listed leaves 0, which is
        // passed to bindImage.
        int iconId = 0;
        switch (item.getKind()) {
            case CALL:
                iconId = item.getDirection() == HistoryItem.CallDirection.IN ?
                        (item.getStatus() == HistoryItem.ItemStatus.BLOCKED ? R.drawable.icon_call_in_disabled:R.drawable.icon_call_in):
                        (item.getStatus() == HistoryItem.ItemStatus.BLOCKED ? R.drawable.icon_call_out_disabled:R.drawable.icon_call_out);
                break;

            case SMS:
                iconId = item.getDirection() == HistoryItem.CallDirection.IN ?
                        (item.getStatus() == HistoryItem.ItemStatus.BLOCKED ? R.drawable.icon_sms_in_disabled:R.drawable.icon_sms_in):
                        (item.getStatus() == HistoryItem.ItemStatus.BLOCKED ? R.drawable.icon_sms_out_disabled:R.drawable.icon_sms_out);
                break;

            case MMS:
                iconId = item.getDirection() == HistoryItem.CallDirection.IN ?
                        (item.getStatus() == HistoryItem.ItemStatus.BLOCKED ? R.drawable.icon_mms_in_disabled:R.drawable.icon_mms_in):
                        (item.getStatus() == HistoryItem.ItemStatus.BLOCKED ? R.drawable.icon_mms_out_disabled:R.drawable.icon_mms_out);
                break;
        }
        ViewTextBinder.bindImage(view, R.id.type_icon, iconId);

        // Details are filled only in the selected row. When a selected item has empty details, its
        // details area is hidden.
        if (historyList.isViewSelected(view)) {
            String details = item.getDetails();
            if (!StringUtils.isEmpty(details)) {
                view.findViewById(R.id.details_layout).setVisibility(View.VISIBLE);
                ViewTextBinder.bindText(view, R.id.details, details);
            } else {
                view.findViewById(R.id.details_layout).setVisibility(View.GONE);
            }
        }
        
        ViewHelper.applyDefaults(view);


    }

    /**
     * A null list is ignored. Otherwise the items go to the controller's addAll.
     */
    public void setItems(LinkedList<HistoryItem> items) {
        if (items != null) {
            historyList.addAll(items);
        }
    }

    public SelectableListController<HistoryItem> getHistoryList() {
        return historyList;
    }

    public void clearSelection() {
        allButton.setSelected(false);
        blockedButton.setSelected(false);
    }

    public void setAllSelected(boolean b) {
        allButton.setSelected(b);
    }

    public void setBlockedSelected(boolean b) {
        blockedButton.setSelected(b);
    }
}
