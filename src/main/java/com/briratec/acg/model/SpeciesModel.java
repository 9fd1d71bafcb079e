/*
 * Holds a tag's int id and name, an attach_file string, a data_count kept as a String and an
 * is_follow flag that is also a String.
 */
package com.briratec.acg.model;

import java.io.Serializable;

/**
 * The class is Serializable, so it can be passed whole as an Intent extra; its fields are an int
 * and Strings, all of which are serializable.
 */
public class SpeciesModel implements Serializable {

	private int tag_id;
	private String tag_name;
	private String attach_file;
	private String data_count;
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

	public String getAttach_file() {
		return attach_file;
	}

	public void setAttach_file(String attach_file) {
		this.attach_file = attach_file;
	}

	public String getData_count() {
		return data_count;
	}

	public void setData_count(String data_count) {
		this.data_count = data_count;
	}

	public String getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(String is_follow) {
		this.is_follow = is_follow;
	}
}
