package unnamed;

/**
 * The browser settings a BrowserEvent carries with its path.
 */
public class BrowserSettings {
}
