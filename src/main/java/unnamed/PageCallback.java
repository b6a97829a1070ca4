package unnamed;

/**
 * The opener of a page, told how the page ended.
 */
public interface PageCallback {
	/**
	 * Called with how the page ended; DONE is the only value.
	 */
	void onResult(PageAction action);
}
