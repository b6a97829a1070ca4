package unnamed;

import android.view.View;

/**
 * A controller that takes its views from an inflated view tree.
 */
public interface ViewBindable {
	/**
	 * Gets the root of the inflated tree; child views are looked up under it.
	 */
	void bindToView(View view);
}
