package unnamed;

import android.view.View;

import com.quanorix.ems2.R;

/**
 * The page of a screen opened from the main menu: the menu item that opened it.
 */
public class MenuItemPage extends BaseLayoutPage {

	public MenuItemPage() {
		setLayoutId(R.layout.main_menu_item);
	}

	@Override
	public void bindToView(View view) {
		super.bindToView(view);
		// The view's context must be the screen activity that a registered menu item opens; for
		// any other context findItem gives null.
		MenuRegistry.findItem(view.getContext().getClass()).bindToView(view);
	}
}
