/*
 * Holds an int chenghao_id with a title, an image string and a desc text, all set and read through
 * plain getters and setters.
 */
package com.briratec.acg.model;

public class TitleModel {

	private int chenghao_id;
	private String title;
	private String image;
	private String desc;

	public int getChenghao_id() {
		return chenghao_id;
	}

	public void setChenghao_id(int chenghao_id) {
		this.chenghao_id = chenghao_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
