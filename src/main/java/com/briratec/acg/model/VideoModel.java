/*
 * Holds a video's int video_id, title, content_url, image and an int is_collect flag.
 */
package com.briratec.acg.model;

import java.io.Serializable;

/**
 * The class is Serializable, so a video can be passed whole as an Intent extra; every field is an
 * int or a String, so nothing more is needed.
 */
public class VideoModel implements Serializable {

	private int video_id;
	private String title;
	private String content_url;
	private int is_collect;
	private String image;

	public int getVideo_id() {
		return video_id;
	}

	public void setVideo_id(int video_id) {
		this.video_id = video_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent_url() {
		return content_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}

	public int getIs_collect() {
		return is_collect;
	}

	public void setIs_collect(int is_collect) {
		this.is_collect = is_collect;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
