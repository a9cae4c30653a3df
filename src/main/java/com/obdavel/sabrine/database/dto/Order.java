/*
 * Holds one order line: the product's id and name, a quantity and a price, with no checks between
 * them.
 */
package com.obdavel.sabrine.database.dto;

/**
 * One order line, keyed by its product.
 */
public class Order {

	private long productId;
	private String productName;
	private int quantity;
	/**
	 * A primitive, so it reads 0 rather than null when never set, unlike Product's price.
	 */
	private double price;

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
