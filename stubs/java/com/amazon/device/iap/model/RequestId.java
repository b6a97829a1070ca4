package com.amazon.device.iap.model;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Amazon Appstore SDK's RequestId: the id of one request, equal only to itself.
 */
public final class RequestId {

	private static final AtomicInteger next = new AtomicInteger();
	private final String id = String.valueOf(next.incrementAndGet());

	@Override
	public boolean equals(Object other) {
		return other instanceof RequestId && id.equals(((RequestId) other).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
