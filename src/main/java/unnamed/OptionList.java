package unnamed;

import com.quanorix.ems2.R;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * The case types the customer care form offers, each with its issues.
 */
public class OptionList {

	/** A case type: its id (as the product settings list it), its label and its key. */
	public static class OptionItem {
		private final int id;
		private final int labelRes;
		private final String key;

		public OptionItem(int id, int labelRes, String key) {
			// The key must be one that getGroups knows; otherwise the case type gets only the
			// placeholder.
			this.id = id;
			this.labelRes = labelRes;
			this.key = key;
		}

		public int getId() {
			return id;
		}

		public String getKey() {
			return key;
		}

		public String getName() {
			return ResourceStrings.getString(labelRes);
		}

		@Override
		public String toString() {
			// The spinner shows an item by this text.
			return getName();
		}
	}

	/** An issue of a case type. */
	public static class Group {
		private final int labelRes;

		Group(int labelRes) {
			this.labelRes = labelRes;
		}

		public String getName() {
			return ResourceStrings.getString(labelRes);
		}

		@Override
		public String toString() {
			return getName();
		}
	}

	public static LinkedList<OptionItem> getItems() {
		// A new list on each call, so callers may change it freely.
		return new LinkedList<OptionItem>(Arrays.asList(new OptionItem(1, R.string.customer_care_case_technical, "technical"),
				new OptionItem(2, R.string.customer_care_case_license, "license")));
	}

	/** A "select one" placeholder, as the case types have, then the issues of the case type with this key (none for a key it does not know). */
	public static LinkedList<Group> getGroups(String key) {
		// Comparing from the literal's side lets a null key fall through to the empty list instead
		// of throwing.
		int[] labels = "technical".equals(key) ? new int[]{R.string.customer_care_issue_install, R.string.customer_care_issue_update, R.string.customer_care_issue_other}
				: "license".equals(key) ? new int[]{R.string.customer_care_issue_activation, R.string.customer_care_issue_other} : new int[0];
		LinkedList<Group> groups = new LinkedList<Group>();
		// The placeholder goes first because OptionSpinner treats position 0 as nothing selected.
		groups.add(new Group(R.string.common_select_one));
		for (int label : labels) {
			groups.add(new Group(label));
		}
		return groups;
	}
}
