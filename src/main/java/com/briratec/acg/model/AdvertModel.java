/*
 * Holds an advert's id, title and img string; it is Serializable, so it can be passed as an Intent
 * extra or in a Bundle.
 */
package com.briratec.acg.model;

import java.io.Serializable;

public class AdvertModel implements Serializable {

	private String id;
	private String title;
	private String img;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
