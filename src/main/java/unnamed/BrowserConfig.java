package unnamed;

/**
 * The browser configuration a BrowserEvent carries as its result.
 */
public class BrowserConfig {
}
