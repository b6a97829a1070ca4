package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.ems2.R;

import java.util.List;

/**
 * UI component for antiphishing history list.
 * 
 */
public class AntiphishingHistoryPage extends BaseLayoutPage implements
		ListAdapter.ItemBinder<WebHistoryEntry> {

	/**
	 * History list
	 */
	private ListAdapter<WebHistoryEntry> listAdapter;

	/**
	 * Timestamp since when history entries tagged as reported.
	 */
	private long warningSince;

	public AntiphishingHistoryPage() {
		// The item layout for this list is set by bindToView.
		setLayoutId(R.layout.antiphishing_page_history);
	}

	/**
	 * Setup antiphishing history list adapter
	 * 
	 * @param view
	 *            root layout view
	 */
	@Override
	public void bindToView(View view) {
		super.bindToView(view);
		listAdapter = new SelectableListController<>(
				R.layout.antiphishing_history_item,
				R.layout.antiphishing_history_detail_item, this);
		listAdapter.setSortable(true);
		listAdapter.bindToView(view.findViewById(R.id.list_layout));
		listAdapter.setCollapsible(true);
		listAdapter.setFooterVisible(true);
	}

	/**
	 * Setup item in history list
	 * 
	 * @param entry
	 *            history entry item
	 * @param view
	 *            view of item
	 * @param direction
	 *            {@link ListAdapter.BindDirection}
	 */
	@Override
	public void bind(WebHistoryEntry entry, View view,
			ListAdapter.BindDirection direction) {
		long time = entry.getTime();
		((TextView) view.findViewById(R.id.page))
				.setText(entry.getUrl());
		if (listAdapter.isItemView(view))
			;

		ViewTextBinder.bindText(view, R.id.log_date,
				DateFormatter.formatDate(time));
		ViewTextBinder.bindText(view, R.id.log_time,
				DateFormatter.formatTime(time));
		ImageView typeIcon = (ImageView) view
				.findViewById(R.id.type_icon);
		// Entries newer than warningSince get the warning background; older ones get none.
		if (warningSince < time)
			view
					.setBackgroundResource(R.drawable.list_item_background_warning);
		else
			view.setBackgroundResource(0);

		// Only a page the user went on to anyway was allowed; every other one stayed blocked.
		if (entry.getUserAction() == UserAction.PROCEED_ANYWAY) {
			typeIcon
					.setBackgroundResource(R.drawable.list_icon_history_item_allowed);
		} else {
			typeIcon
					.setBackgroundResource(R.drawable.list_icon_history_item_blocked);
		}

		TextView detailView = (TextView) view
				.findViewById(R.id.categories);
		detailView.setVisibility(View.VISIBLE);
		detailView.setText(getCategoryLabel(SafeParser.parseIntOrDefault(entry.getCategories(), 0)));
		ViewHelper.applyDefaults(view);

	}

	/**
	 * Return internet page sources label resource for internet category
	 * represented by "category" verdict
	 * 
	 * @param category
	 *            index of {@link WebVerdict}
	 * @return resource id
	 */
	private int getCategoryLabel(int category) {
		// Map category index to verdict
		WebVerdict verdict = WebVerdict.fromIndex(category);
		int labelId;
		switch (verdict) {
		case MALWARE:
			labelId = R.string.antiphishing_type_malware;
			break;
		case SCAM:
			labelId = R.string.antiphishing_type_scam;
			break;
		// Any verdict other than malware or scam is labeled phishing.
		default:
			labelId = R.string.antiphishing_type_phishing;
			break;
		}

		return labelId;
	}

	/**
	 * Set list of history items
	 * 
	 * @param entries
	 *            list of history items
	 * @param warningSince
	 *            timestamp since when history entries tagged as reported.
	 */
	public void setHistory(List<WebHistoryEntry> entries, long warningSince) {
		this.warningSince = warningSince;
		// A null list keeps the current items but still updates warningSince, and this method
		// needs bindToView to have run first.
		if (entries != null)
			this.listAdapter.setItems(entries);
	}

	/**
	 * @return history list adapter
	 */
	public ListAdapter<WebHistoryEntry> getAdapter() {
		return this.listAdapter;
	}
}
