package unnamed;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Picks one of the phone's contact groups.
 */
public class GroupPickerDialog extends ItemPicker<ContactGroup> {

	/** Shows the groups (none when unknown) with the selected one checked. */
	public void show(int requestId, List<ContactGroup> groups, ContactGroup selected, View root) {
		// A null list becomes an empty one, since ItemPicker.show reads its size.
		show(groups == null ? Collections.<ContactGroup>emptyList() : groups, selected, root);
	}
}
