package com.amazon.device.iap.model;

/**
 * Stand-in for the Amazon Appstore SDK's Product: a product the store sells, at its price.
 */
public final class Product {

	private final String price;

	public Product(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}
}
