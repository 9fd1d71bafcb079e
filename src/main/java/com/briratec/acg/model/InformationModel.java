/*
 * Holds one post's title, content, create_time, author uid and nickname, and status, together with
 * int is_good and is_collect flags and its TagsModel list.
 */
package com.briratec.acg.model;

import java.util.List;

public class InformationModel {

	/**
	 * post_id and uid are Strings here, while NewsModel holds its ids as ints, so code passing ids
	 * between the two must convert them.
	 */
	private String post_id;
	private String title;
	private String content;
	private String create_time;
	private String uid;
	private String nickname;
	private String status;
	private int is_good;
	private int is_collect;
	/**
	 * Unlike PostModel, this class is not Serializable, so it cannot travel as a Serializable
	 * extra even though TagsModel can; tags stays null until setTags is called.
	 */
	private List<TagsModel> tags;

	public String getPost_id() {
		return post_id;
	}

	public void setPost_id(String post_id) {
		this.post_id = post_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getIs_good() {
		return is_good;
	}

	public void setIs_good(int is_good) {
		this.is_good = is_good;
	}

	public int getIs_collect() {
		return is_collect;
	}

	public void setIs_collect(int is_collect) {
		this.is_collect = is_collect;
	}

	public List<TagsModel> getTags() {
		return tags;
	}

	public void setTags(List<TagsModel> tags) {
		this.tags = tags;
	}
}
