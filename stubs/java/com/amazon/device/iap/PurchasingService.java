package com.amazon.device.iap;

import android.content.Context;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Amazon Appstore SDK's PurchasingService, whose store is not here. It answers
 * each request on a thread of its own through the registered listener, as a store where nothing
 * was bought: no user, no product, every purchase failed. Only a test's own call (sell) makes it
 * know a user and sell a product.
 */
public final class PurchasingService {

	private static PurchasingListener listener;
	private static volatile String userId;
	private static volatile String sku;
	private static volatile String price;
	private static volatile long answerDelay;
	private static int receipts;
	private static final List<String> fulfilled = new CopyOnWriteArrayList<String>();

	public static void registerListener(Context context, PurchasingListener purchasingListener) {
		listener = purchasingListener;
	}

	public static RequestId getUserData() {
		final RequestId id = new RequestId();
		final String user = userId;
		answer(() -> listener.onUserDataResponse(new UserDataResponse(id, user != null ? UserDataResponse.RequestStatus.SUCCESSFUL
				: UserDataResponse.RequestStatus.FAILED, user != null ? new UserData(user) : null)));
		return id;
	}

	public static RequestId getProductData(Set<String> skus) {
		final RequestId id = new RequestId();
		final Map<String, Product> products = sku != null && skus.contains(sku) ? Collections.singletonMap(sku, new Product(price))
				: Collections.<String, Product>emptyMap();
		answer(() -> listener.onProductDataResponse(new ProductDataResponse(id, products.isEmpty() ? ProductDataResponse.RequestStatus.FAILED
				: ProductDataResponse.RequestStatus.SUCCESSFUL, products)));
		return id;
	}

	public static RequestId purchase(String productSku) {
		final RequestId id = new RequestId();
		final Receipt receipt = userId != null && productSku.equals(sku) ? new Receipt(productSku, "receipt-" + ++receipts) : null;
		answer(() -> listener.onPurchaseResponse(new PurchaseResponse(id, receipt != null ? PurchaseResponse.RequestStatus.SUCCESSFUL
				: PurchaseResponse.RequestStatus.FAILED, receipt)));
		return id;
	}

	public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
		if (result == FulfillmentResult.FULFILLED) {
			fulfilled.add(receiptId);
		}
	}

	/** Test hook: the store knows this user and sells this product at this price. */
	public static void sell(String user, String productSku, String productPrice) {
		userId = user;
		sku = productSku;
		price = productPrice;
	}

	/** Test hook: the receipts fulfilled so far. */
	public static List<String> getFulfilled() {
		return fulfilled;
	}

	/** Test hook: answers come this long after their request (by default at once, before the request call returns); never when negative. */
	public static void setAnswerDelay(long delay) {
		answerDelay = delay;
	}

	private static void answer(final Runnable answer) {
		final long delay = answerDelay;
		if (delay < 0) {
			return;
		}
		Thread store = new Thread(() -> {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				return;
			}
			answer.run();
		}, "store");
		store.start();
		// With a zero delay, the store thread is joined, so the listener hears the answer before
		// the RequestId is returned. The SDK answers later through the listener.
		if (delay == 0) {
			try {
				store.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
