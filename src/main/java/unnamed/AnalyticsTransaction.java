package unnamed;

/**
 * A tracked purchase: its transaction id and the product bought.
 */
public class AnalyticsTransaction {

	private final String id;
	private final String sku;

	/**
	 * Recorded as "id/sku", for instance "T1/SKU9".
	 */
	public AnalyticsTransaction(String id, String sku) {
		this.id = id;
		this.sku = sku;
	}

	@Override public String toString() {
		return id + "/" + sku;
	}
}
