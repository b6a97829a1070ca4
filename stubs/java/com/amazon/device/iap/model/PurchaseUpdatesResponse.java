package com.amazon.device.iap.model;

/**
 * Stand-in for the Amazon Appstore SDK's PurchaseUpdatesResponse: the answer to a request for
 * past purchases (which this app makes none of).
 */
public final class PurchaseUpdatesResponse {

	private final RequestId requestId;

	public PurchaseUpdatesResponse(RequestId requestId) {
		this.requestId = requestId;
	}

	public RequestId getRequestId() {
		return requestId;
	}
}
