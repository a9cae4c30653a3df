package com.obdavel.sabrine.database.dto;

/**
 * A category of the shop, also used for its sub-categories.
 */
public class Category {

	/**
	 * This is the server's id; CategoryListAdapter returns it as the item id.
	 */
	private long id;
	private String name;
	private String imageName;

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

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
}
