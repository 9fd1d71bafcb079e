/*
 * Holds a tag's id and name as Strings; it is Serializable, which PostModel relies on when it is
 * serialized together with its tags.
 */
package com.briratec.acg.model;

import java.io.Serializable;

public class TagsModel implements Serializable {

	private String tag_id;
	private String tag_name;

	public String getTag_id() {
		return tag_id;
	}

	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}
}
