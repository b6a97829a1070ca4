package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * A menu laid out as large buttons; each button's click reaches the menu page by its view id.
 */
public class BaseMainMenuPage extends MenuLayout {
	private View view;

	@Override
	public void bindToView(View view) {
		super.bindToView(view);
		// setTitle reads its activity from this view, so call it only after bindToView.
		this.view = view;
	}

	/**
	 * Titles the screen that shows the menu.
	 */
	public void setTitle(int titleRes) {
		((Activity) view.getContext()).setTitle(titleRes);
	}

	public void setMenuItem(View item, int titleRes) {
		// The shorter overloads pass 0 for the icons they omit.
		setMenuItem(item, titleRes, 0, 0);
	}

	public void setMenuItem(View item, int titleRes, int iconRes) {
		setMenuItem(item, titleRes, iconRes, 0);
	}

	public void setMenuItem(View item, int titleRes, int iconRes, int warningIconRes) {
		// The button is registered under the item's view id, so each item needs a distinct id.
		// Clicks reach this page's onClick.
		addButton(item.getId(), new MenuButton(item, titleRes, iconRes, warningIconRes));
		item.setOnClickListener(this);
	}
}
