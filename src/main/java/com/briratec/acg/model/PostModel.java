/*
 * Holds one post: the title; the author's uid, nickname, username and avatar; create_time;
 * good_count; the image strings; the TagsModel tags; url and status; and int is_good, is_collect
 * and is_follow flags.
 */
package com.briratec.acg.model;

import java.io.Serializable;
import java.util.List;

/**
 * The class is Serializable, so a post can be passed whole as an Intent extra. Serializing it also
 * serializes image and tags; this works because TagsModel is Serializable too, but the List
 * objects set here must themselves be serializable, as ArrayList is.
 */
public class PostModel implements Serializable {

	private String post_id;
	private String title;
	private String uid;
	private String nickname;
	private String username;
	private String avatar;
	private String create_time;
	/**
	 * good_count is kept as a String, so any arithmetic on it must parse it first.
	 */
	private String good_count;
	private List<String> image;
	private List<TagsModel> tags;
	private String url;
	private String status;
	private int is_good;
	private int is_collect;
	/**
	 * is_follow is an int here but a String in UserInfoModel, LabelModel and SpeciesModel, so
	 * comparisons across these classes must convert.
	 */
	private int is_follow;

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

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getGood_count() {
		return good_count;
	}

	public void setGood_count(String good_count) {
		this.good_count = good_count;
	}

	public List<String> getImage() {
		return image;
	}

	public void setImage(List<String> image) {
		this.image = image;
	}

	public List<TagsModel> getTags() {
		return tags;
	}

	public void setTags(List<TagsModel> tags) {
		this.tags = tags;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

	public int getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(int is_follow) {
		this.is_follow = is_follow;
	}
}
