package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * The content of a page that edits an item or, in view mode, only shows it.
 */
public abstract class BaseEditPage extends BaseLayoutPage {

	public enum EditMode {
		EDIT_MODE, VIEW_MODE
	}

	/**
	 * Edit mode unless set. setEditMode must come before bindToView, or the form stays enabled.
	 */
	private EditMode editMode = EditMode.EDIT_MODE;

	public void setEditMode(EditMode editMode) {
		this.editMode = editMode;
	}

	public boolean isViewMode() {
		return editMode == EditMode.VIEW_MODE;
	}

	/**
	 * In view mode every view of the form is disabled once the subclass has bound it.
	 */
	@Override
	public void bindToView(View view) {
		// Super runs first so the subclass binds its views before they are disabled. Views added
		// after binding stay enabled.
		super.bindToView(view);
		if (isViewMode()) {
			disable(view);
		}
	}

	private static void disable(View view) {
		view.setEnabled(false);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				disable(group.getChildAt(i));
			}
		}
	}
}
