package com.amazon.device.iap.model;

/**
 * Stand-in for the Amazon Appstore SDK's UserDataResponse: the answer to a user data request.
 */
public final class UserDataResponse {

	public enum RequestStatus {
		SUCCESSFUL, FAILED
	}

	private final RequestId requestId;
	private final RequestStatus requestStatus;
	private final UserData userData;

	public UserDataResponse(RequestId requestId, RequestStatus requestStatus, UserData userData) {
		this.requestId = requestId;
		this.requestStatus = requestStatus;
		this.userData = userData;
	}

	public RequestId getRequestId() {
		return requestId;
	}

	public RequestStatus getRequestStatus() {
		return requestStatus;
	}

	public UserData getUserData() {
		return userData;
	}
}
