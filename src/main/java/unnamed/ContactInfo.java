package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact as the phone's contacts know it: its name and its phone numbers; empty when none.
 */
public class ContactInfo {

	private final String name;
	private final List<ContactNumber> numbers;

	/**
	 * An empty contact: an empty name and an empty list, not null.
	 */
	public ContactInfo() {
		this("", new ArrayList<ContactNumber>());
	}

	ContactInfo(String name, List<ContactNumber> numbers) {
		this.name = name;
		this.numbers = numbers;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the list itself, so changes to it show in the contact.
	 */
	public List<ContactNumber> getNumbers() {
		return numbers;
	}
}
