package unnamed;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A dialog that tells of an error, with a bar of buttons: the button chosen closes it and reaches
 * the listener as its id.
 */
public class ErrorDialog extends BaseLayoutPage {
	private int titleRes;
	private int messageRes;
	private AlertDialog dialog;

	public void setContent(int titleRes, int messageRes, int buttonsLayoutRes) {
		this.titleRes = titleRes;
		this.messageRes = messageRes;
		setLayoutId(buttonsLayoutRes);
	}

	@Override
	public void bindToView(View view) {
		super.bindToView(view);
		// The bound view must be the button bar itself, and each of its direct children acts as a
		// button.
		ViewGroup buttons = (ViewGroup) view;
		for (int i = 0; i < buttons.getChildCount(); i++) {
			buttons.getChildAt(i).setOnClickListener(this);
		}
	}

	/** Shows the dialog over the screen that shows this view. */
	public void show(View root) {
		// Inflated without a parent, so the dialog holds the view.
		View buttons = onCreateView(LayoutInflater.from(root.getContext()), null, null);
		dialog = new AlertDialog.Builder(root.getContext()).setTitle(titleRes).setMessage(messageRes).setView(buttons).show();
	}

	@Override
	public void onClick(View view) {
		// show must have run first, otherwise dialog is null. The dialog closes before the
		// listener hears of the click.
		dialog.dismiss();
		super.onClick(view);
	}
}
