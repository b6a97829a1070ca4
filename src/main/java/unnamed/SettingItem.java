package unnamed;

/**
 * An item of a setting list; its id is its slot in the stored list.
 */
public abstract class SettingItem implements XmlItem {
	private int id;
	private SettingsManager owner;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * An index set through XmlItem becomes the id, so ids follow the order of the list.
	 */
	@Override
	public void setIndex(int index) {
		setId(index);
	}

	public void setOwner(SettingsManager owner) {
		this.owner = owner;
	}
}
