/*
 * Holds one system message in the list that SystemMessageFragment fills from CommandHelper
 * results: an int type plus message_title, post_title, content, create_time and url, all of them
 * Strings.
 */
package com.briratec.acg.model;

/**
 * Unlike PostModel, this class is not Serializable, so it cannot be put into an Intent as a
 * Serializable extra.
 */
public class SystemNewsModel {

	private int type;
	private String message_title;
	private String post_title;
	private String content;
	private String create_time;
	private String url;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMessage_title() {
		return message_title;
	}

	public void setMessage_title(String message_title) {
		this.message_title = message_title;
	}

	public String getPost_title() {
		return post_title;
	}

	public void setPost_title(String post_title) {
		this.post_title = post_title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
