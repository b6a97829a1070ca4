package unnamed;

/**
 * A module known to the ModuleIndex, by its id.
 */
public class ModuleDescriptor {

	private final int id;

	/**
	 * The id is set once here and never changes afterwards.
	 */
	public ModuleDescriptor(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
