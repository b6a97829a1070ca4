package unnamed;

/**
 * What a page reports to the one that opened it.
 */
public enum PageAction {
	/**
	 * DONE is the only result a page can report to its opener.
	 */
	DONE
}
