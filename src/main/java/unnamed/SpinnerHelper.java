package unnamed;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner made of a text view: it shows the selected item, or the hint in the hint colour, and a
 * tap lists the items to pick from.
 */
public class SpinnerHelper<T> implements View.OnClickListener, ItemPicker.PickListener<T> {
	private final int textColorRes;
	private final int hintColorRes;
	private final ItemPicker<T> picker = new ItemPicker<T>();
	private ItemPicker.PickListener<T> listener;
	private TextView view;
	private List<T> items = new ArrayList<T>();
	private T selected;
	private int hintRes;

	public SpinnerHelper(int textColorRes, int hintColorRes) {
		this.textColorRes = textColorRes;
		this.hintColorRes = hintColorRes;
		// The helper hears a pick first, then hands it on to its own listener.
		picker.setPickListener(this);
	}

	public void attach(View view) {
		this.view = (TextView) view;
		view.setOnClickListener(this);
		// show writes to view, so setHint and setSelectedItem need attach to have run first.
		show();
	}

	public void setPickListener(ItemPicker.PickListener<T> listener) {
		this.listener = listener;
	}

	public void setHint(int hintRes) {
		this.hintRes = hintRes;
		show();
	}

	public void setItems(List<T> items) {
		// The list is kept as given and read only when the picker opens, so later changes to it
		// show there.
		this.items = items;
	}

	public void setSelectedItem(T item) {
		selected = item;
		show();
	}

	public T getSelectedItem() {
		return selected;
	}

	private void show() {
		if (selected != null) {
			view.setText(selected.toString());
		} else if (hintRes != 0) {
			view.setText(hintRes);
		}
		view.setTextColor(view.getResources().getColor(selected != null ? textColorRes : hintColorRes));
	}

	@Override
	public void onClick(View v) {
		picker.show(items, selected, v);
	}

	@Override
	public void onItemPicked(int position, T item) {
		// Shown before the outer listener hears it, so getSelectedItem already returns the pick.
		setSelectedItem(item);
		if (listener != null) {
			listener.onItemPicked(position, item);
		}
	}

	/** Closes the list if it is open. */
	public void release() {
		picker.release();
	}
}
