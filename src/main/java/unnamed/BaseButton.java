package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * A button made of a view tree: disabled, the whole tree is.
 */
public class BaseButton {

	public enum ButtonState {
		NORMAL, DISABLED, ATTENTION_REQUIRED
	}

	protected final View view;

	public BaseButton(View view) {
		this.view = view;
	}

	/**
	 * Only DISABLED disables the tree; ATTENTION_REQUIRED leaves it enabled, just as NORMAL does.
	 */
	public void setState(ButtonState state) {
		setEnabled(view, state != ButtonState.DISABLED);
	}

	/**
	 * Recurses through the whole tree, so every descendant takes the state and not only the root.
	 */
	private static void setEnabled(View view, boolean enabled) {
		view.setEnabled(enabled);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setEnabled(group.getChildAt(i), enabled);
			}
		}
	}
}
