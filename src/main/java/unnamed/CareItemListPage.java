package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanorix.ems2.R;

import java.util.List;

/**
 * The content of the customer care page: a row for each care item; the item tapped goes to the
 * listener.
 */
public class CareItemListPage extends BaseLayoutPage {

	/** Told the care item tapped. */
	public interface Listener {
		void onCareItemClick(CareItem item);
	}

	private ViewGroup container;
	private Listener listener;

	public CareItemListPage() {
		setLayoutId(R.layout.customer_care_main_page);
	}

	@Override
	public void bindToView(View view) {
		super.bindToView(view);
		// setItems uses this container, so it works only after binding.
		container = (ViewGroup) view.findViewById(R.id.care_items);
	}

	public void setItems(List<CareItem> items) {
		// Rows from an earlier call are removed, so each call replaces the whole list.
		container.removeAllViews();
		for (CareItem item : items) {
			// Inflated without attaching, so addView below adds each row exactly once.
			TextView row = (TextView) LayoutInflater.from(container.getContext()).inflate(android.R.layout.simple_list_item_1, container, false);
			row.setText(item.getTitleRes());
			// The tag lets onClick tell the rows apart from other views.
			row.setTag(item);
			row.setOnClickListener(this);
			container.addView(row);
		}
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		// Rows go to the listener. Other views, and rows tapped while no listener is set, fall
		// back to the fragment click by view id.
		if (view.getTag() instanceof CareItem && listener != null) {
			listener.onCareItemClick((CareItem) view.getTag());
		} else {
			super.onClick(view);
		}
	}
}
