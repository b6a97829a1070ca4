package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.util.List;

/**
 * A dialog over a view listing items by their text; the item picked goes to the pick listener.
 */
public class ItemPicker<T> {

	public interface PickListener<T> {
		void onItemPicked(int position, T item);
	}

	private PickListener<T> listener;
	private AlertDialog dialog;

	public void setPickListener(PickListener<T> listener) {
		this.listener = listener;
	}

	/** Shows the items with the selected one checked. */
	public void show(final List<T> items, T selected, View root) {
		// Labels come from each item's toString in list order, so a tapped position indexes the
		// same list.
		String[] labels = new String[items.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = items.get(i).toString();
		}
		// indexOf gives -1 when selected is null or not listed, and then no item is checked.
		dialog = new AlertDialog.Builder(root.getContext()).setSingleChoiceItems(labels, items.indexOf(selected),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// The dialog closes on the first tap; there is no confirm button.
						d.dismiss();
						if (listener != null) {
							listener.onItemPicked(which, items.get(which));
						}
					}
				}).show();
	}

	/** Closes the dialog if it is open. */
	public void release() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
