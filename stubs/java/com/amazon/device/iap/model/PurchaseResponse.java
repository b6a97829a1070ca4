package com.amazon.device.iap.model;

/**
 * Stand-in for the Amazon Appstore SDK's PurchaseResponse: the answer to a purchase, with its receipt.
 */
public final class PurchaseResponse {

	public enum RequestStatus {
		SUCCESSFUL, ALREADY_PURCHASED, FAILED
	}

	private final RequestId requestId;
	private final RequestStatus requestStatus;
	private final Receipt receipt;

	public PurchaseResponse(RequestId requestId, RequestStatus requestStatus, Receipt receipt) {
		this.requestId = requestId;
		this.requestStatus = requestStatus;
		this.receipt = receipt;
	}

	public RequestId getRequestId() {
		return requestId;
	}

	public RequestStatus getRequestStatus() {
		return requestStatus;
	}

	public Receipt getReceipt() {
		return receipt;
	}
}
