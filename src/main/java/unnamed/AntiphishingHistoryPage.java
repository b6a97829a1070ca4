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
	 * @param paramView
	 *            root layout view
	 */
	@Override
	public void bindToView(View paramView) {
		super.bindToView(paramView);
		listAdapter = new SelectableListController<>(
				R.layout.antiphishing_history_item,
				R.layout.antiphishing_history_detail_item, this);
		listAdapter.setSortable(true);
		listAdapter.bindToView(paramView.findViewById(R.id.list_layout));
		listAdapter.setCollapsible(true);
		listAdapter.setFooterVisible(true);
	}

	/**
	 * Setup item in history list
	 * 
	 * @param paramHistoryEntry
	 *            history entry item
	 * @param paramView
	 *            view of item
	 * @param paramItemHolder
	 *            {@link ListAdapter.BindDirection}
	 */
	@Override
	public void bind(WebHistoryEntry paramHistoryEntry, View paramView,
			ListAdapter.BindDirection paramItemHolder) {
		long l = paramHistoryEntry.getTime();
		((TextView) paramView.findViewById(R.id.page))
				.setText(paramHistoryEntry.getUrl());
		if (listAdapter.isItemView(paramView))
			;

		ViewTextBinder.bindText(paramView, R.id.log_date,
				DateFormatter.formatDate(l));
		ViewTextBinder.bindText(paramView, R.id.log_time,
				DateFormatter.formatTime(l));
		ImageView localImageView = (ImageView) paramView
				.findViewById(R.id.type_icon);
		// Entries newer than warningSince get the warning background; older ones get none.
		if (warningSince < l)
			paramView
					.setBackgroundResource(R.drawable.list_item_background_warning);
		else
			paramView.setBackgroundResource(0);

		// Only a page the user went on to anyway was allowed; every other one stayed blocked.
		if (paramHistoryEntry.getUserAction() == UserAction.PROCEED_ANYWAY) {
			localImageView
					.setBackgroundResource(R.drawable.list_icon_history_item_allowed);
		} else {
			localImageView
					.setBackgroundResource(R.drawable.list_icon_history_item_blocked);
		}

		TextView detailView = (TextView) paramView
				.findViewById(R.id.categories);
		detailView.setVisibility(View.VISIBLE);
		detailView.setText(getCategoryLabel(SafeParser.parseIntOrDefault(paramHistoryEntry.getCategories(), 0)));
		ViewHelper.applyDefaults(paramView);

	}

	/**
	 * Return internet page sources label resource for internet category
	 * represented by "category" verdict
	 * 
	 * @param paramInt
	 *            index of {@link WebVerdict}
	 * @return resource id
	 */
	private int getCategoryLabel(int paramInt) {
		// Map category index to verdict
		WebVerdict verdict = WebVerdict.fromIndex(paramInt);
		int localId;
		switch (verdict) {
		case MALWARE:
			localId = R.string.antiphishing_type_malware;
			break;
		case SCAM:
			localId = R.string.antiphishing_type_scam;
			break;
		// Any verdict other than malware or scam is labeled phishing.
		default:
			localId = R.string.antiphishing_type_phishing;
			break;
		}

		return localId;
	}

	/**
	 * Set list of history items
	 * 
	 * @param paramList
	 *            list of history items
	 * @param paramLong
	 *            timestamp since when history entries tagged as reported.
	 */
	public void setHistory(List<WebHistoryEntry> paramList, long paramLong) {
		this.warningSince = paramLong;
		// A null list keeps the current items but still updates warningSince, and this method
		// needs bindToView to have run first.
		if (paramList != null)
			this.listAdapter.setItems(paramList);
	}

	/**
	 * @return history list adapter
	 */
	public ListAdapter<WebHistoryEntry> getAdapter() {
		return this.listAdapter;
	}
}
