package unnamed;

/**
 * A threat the scanner found: its name, its description and its kind.
 */
public class Threat {
	private final String name;
	private final String text;
	private final int type;

	public Threat(String name, String text, int type) {
		this.name = name;
		this.text = text;
		this.type = type;
	}
}
