package unnamed;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;

/**
 * The days of the week as seven toggles, Sunday first; the selected days are a bit mask, bit
 * Calendar.DAY_OF_WEEK - 1 for each.
 */
public class DaysPicker implements ViewBindable, View.OnClickListener {
	private final TextView[] days = new TextView[7];

	@Override
	public void bindToView(View view) {
		ViewGroup container = (ViewGroup) view;
		// The array is indexed from 1, Sunday first, with slot 0 unused; hence i + 1.
		String[] names = new DateFormatSymbols().getShortWeekdays();
		for (int i = 0; i < days.length; i++) {
			days[i] = new TextView(view.getContext());
			days[i].setText(names[i + 1]);
			days[i].setGravity(Gravity.CENTER);
			days[i].setOnClickListener(this);
			// Width 0 and weight 1 give seven equal columns.
			container.addView(days[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	/**
	 * bindToView must run first, otherwise the day views are null.
	 */
	public void setDays(int mask) {
		for (int i = 0; i < days.length; i++) {
			// Mask 3 selects Sunday and Monday; bits above 6 are ignored.
			days[i].setSelected((mask & 1 << i) != 0);
		}
	}

	public int getDays() {
		int mask = 0;
		for (int i = 0; i < days.length; i++) {
			mask |= days[i].isSelected() ? 1 << i : 0;
		}
		return mask;
	}

	public void setBackgroundRes(int drawableRes) {
		for (TextView day : days) {
			day.setBackgroundResource(drawableRes);
		}
	}

	public void setEnabled(boolean enabled) {
		for (TextView day : days) {
			day.setEnabled(enabled);
		}
	}

	@Override
	public void onClick(View day) {
		day.setSelected(!day.isSelected());
	}
}
