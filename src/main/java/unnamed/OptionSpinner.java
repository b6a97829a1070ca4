package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner of options shown by their text: the first, a "select one" placeholder, stands for
 * nothing selected. What the user picks goes to the pick listener.
 */
public class OptionSpinner<T> extends PickerControl implements AdapterView.OnItemSelectedListener {
	private Spinner spinner;
	private List<T> items = new ArrayList<T>();
	/**
	 * The position last selected or reported. It decides what getSelectedItem returns and whether
	 * a spinner callback counts as a change.
	 */
	private int position;

	public void setView(View view) {
		spinner = (Spinner) view;
		spinner.setOnItemSelectedListener(this);
		// The selection is kept by the spinner's owner, not by the view.
		spinner.setSaveEnabled(false);
		// setItems may be called before setView; showItems then does nothing until the view
		// arrives.
		showItems();
	}

	public void setItems(List<T> items) {
		// A copy, so later changes to the caller's list do not show.
		this.items = new ArrayList<T>(items);
		showItems();
	}

	/** The title of the list the spinner opens. */
	public void setPrompt(String prompt) {
		// This and the two setters below need setView first, because spinner is null before it.
		spinner.setPrompt(prompt);
	}

	/** What the spinner is for, as accessibility services tell it. */
	public void setLabel(int labelRes) {
		spinner.setContentDescription(spinner.getContext().getString(labelRes));
	}

	public void setEnabled(boolean enabled) {
		spinner.setEnabled(enabled);
	}

	/** The item selected, or null when the placeholder is. */
	public T getSelectedItem() {
		// A position outside the list also gives null, so a shorter list cannot throw here.
		return position > 0 && position < items.size() ? items.get(position) : null;
	}

	public boolean isNothingSelected() {
		return getSelectedItem() == null;
	}

	public int getSelectedPosition() {
		return position;
	}

	/** Selects the item at this position (0 is the placeholder); the pick listener is not told. */
	public void setSelectedPosition(int position) {
		// The field is set before the view, so when the spinner reports this position,
		// onItemSelected finds it unchanged and stays silent.
		this.position = position;
		spinner.setSelection(position);
	}

	/** Forgets the items and the selection. */
	public void clear() {
		// The position is reset first, so the empty list keeps no selection past its end.
		position = 0;
		setItems(new ArrayList<T>());
	}

	private void showItems() {
		if (spinner == null) {
			return;
		}
		List<String> rows = new ArrayList<String>();
		for (T item : items) {
			rows.add(String.valueOf(item));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(spinner.getContext(), android.R.layout.simple_spinner_item, rows);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Restores the kept position on the new adapter. When the spinner reports it back, nothing
		// is picked.
		spinner.setSelection(position);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Only a change is reported. A repeat of the kept position, as programmatic selections
		// produce, is not.
		if (position != this.position) {
			this.position = position;
			notifyPick(spinner.getId(), getSelectedItem());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
