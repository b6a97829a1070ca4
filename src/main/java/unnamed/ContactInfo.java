package unnamed;

import java.util.LinkedList;
import java.util.List;

/**
 * A contact picked from the phone's contacts: its name and its numbers.
 */
public class ContactInfo {
	private String name;
	private final List<ContactNumber> numbers = new LinkedList<ContactNumber>();

	public String getName() {
		return name;
	}

	public Iterable<ContactNumber> getNumbers() {
		return numbers;
	}
}
