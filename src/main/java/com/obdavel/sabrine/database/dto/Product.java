/*
 * Holds one product's fields as given, with no checks; ProductListAdapter reads the name, price
 * and image path.
 */
package com.obdavel.sabrine.database.dto;

/**
 * A product of the shop; the price stays null when the server gives none.
 */
public class Product {

	private long id;
	private String name;
	/**
	 * Boxed so that null can mean no price, in which case ProductListAdapter shows an empty price
	 * text.
	 */
	private Double price;
	private String serve;
	/**
	 * A path relative to the admin page URL, which ProductListAdapter puts in front of it.
	 */
	private String imagePath;
	private String description;
	/**
	 * Boxed, so it stays null until set, while id defaults to 0.
	 */
	private Long categoryId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public String getServe() {
		return serve;
	}

	public void setServe(String serve) {
		this.serve = serve;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}
}
