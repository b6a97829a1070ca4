package unnamed;

import com.quanorix.ems2.R;
import com.quanorix.ems2.common.ModuleAddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The main menu's items, one per module, in the order they were first added.
 */
public class MenuRegistry {
	private static final Map<ModuleAddress, MainMenuItem> items = new LinkedHashMap<ModuleAddress, MainMenuItem>();

	/** Adds the item, or replaces the one its module had. */
	public static synchronized void addItem(MainMenuItem item) {
		// A replaced item keeps its module's first position, because LinkedHashMap keeps insertion
		// order when a key is put again.
		items.put(item.getModule(), item);
	}

	public static synchronized List<MainMenuItem> getItems() {
		// A copy, so callers can walk it without holding the registry's lock.
		return new ArrayList<MainMenuItem>(items.values());
	}

	/** The item that opens the given screen, or null. */
	public static synchronized MainMenuItem findItem(Class<?> screenClass) {
		for (MainMenuItem item : items.values()) {
			// Compared by identity, so only the exact class matches; a subclass of the screen does
			// not count.
			if (item.getAction().getScreenClass() == screenClass) {
				return item;
			}
		}
		return null;
	}

	/** The items of the customer care page: the knowledge base, a request to customer care and, with the premium licence, a call to the support line. */
	public static List<CareItem> getCustomerCareItems() {
		return Arrays.asList(new CareItem(R.string.customer_care_kb, CustomerCareKbPage.class, false),
				new CareItem(R.string.customer_care_request, CustomerCareFormPage.class, false),
				new CareItem(R.string.customer_care_phone_support, CustomerCarePhoneSupportPage.class, true));
	}
}
