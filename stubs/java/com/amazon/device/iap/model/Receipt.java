package com.amazon.device.iap.model;

/**
 * Stand-in for the Amazon Appstore SDK's Receipt: the record of one product bought.
 */
public final class Receipt {

	private final String sku;
	private final String receiptId;

	public Receipt(String sku, String receiptId) {
		this.sku = sku;
		this.receiptId = receiptId;
	}

	public String getSku() {
		return sku;
	}

	public String getReceiptId() {
		return receiptId;
	}
}
