package unnamed;

/**
 * One supported browser in a BrowserEvent's list.
 */
public class BrowserItem {
}
