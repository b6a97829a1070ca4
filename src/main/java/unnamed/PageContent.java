package unnamed;

/**
 * A page with its content controller: the controller's layout is what the page shows.
 */
public interface PageContent {
	BaseLayoutPage getController();

	boolean onPageAction(PageAction action);

	/**
	 * The opener sets this to hear the PageAction the page ends with.
	 */
	void setCallback(PageCallback callback);
}
