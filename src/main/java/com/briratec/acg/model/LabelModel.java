/*
 * Holds a tag's int id, name and icon string, plus an is_follow flag kept as a String, unlike the
 * int is_follow in NewsModel and PostModel.
 */
package com.briratec.acg.model;

public class LabelModel {

	private int tag_id;
	private String tag_name;
	private String icon;
	private String is_follow;

	public int getTag_id() {
		return tag_id;
	}

	public void setTag_id(int tag_id) {
		this.tag_id = tag_id;
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(String is_follow) {
		this.is_follow = is_follow;
	}
}
