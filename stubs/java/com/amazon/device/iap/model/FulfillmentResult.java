package com.amazon.device.iap.model;

/**
 * Stand-in for the Amazon Appstore SDK's FulfillmentResult: whether the app delivered what was bought.
 */
public enum FulfillmentResult {
	FULFILLED
}
