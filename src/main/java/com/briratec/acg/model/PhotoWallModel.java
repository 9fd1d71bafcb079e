/*
 * Holds one photo-wall entry as an int id and an image string.
 */
package com.briratec.acg.model;

public class PhotoWallModel {
	private int id;
	private String image;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
