package unnamed;

/**
 * One phone number of a contact.
 */
public class ContactNumber {
	private final String number;

	public ContactNumber(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}
}
