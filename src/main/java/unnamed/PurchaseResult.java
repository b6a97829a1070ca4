package unnamed;

/**
 * How a purchase ended: NONE when it did not get as far as the store's answer, FAILED when the
 * store refused it, else the receipt of the product bought, the buyer and the price.
 */
public class PurchaseResult {

	public static final PurchaseResult NONE = new PurchaseResult(null, null, null, null);
	/**
	 * NONE and FAILED hold the same null fields, so only identity tells them apart: compare with
	 * ==, never field by field.
	 */
	public static final PurchaseResult FAILED = new PurchaseResult(null, null, null, null);

	private final String sku;
	private final String receiptId;
	private final String userId;
	private final String price;

	public PurchaseResult(String sku, String receiptId, String userId, String price) {
		this.sku = sku;
		this.receiptId = receiptId;
		this.userId = userId;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public String getReceiptId() {
		return receiptId;
	}

	public String getUserId() {
		return userId;
	}

	public String getPrice() {
		return price;
	}
}
