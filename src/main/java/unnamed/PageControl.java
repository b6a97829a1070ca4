package unnamed;

/**
 * A page of a wizard.
 */
public class PageControl {
}
