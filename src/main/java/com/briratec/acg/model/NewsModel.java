/*
 * Holds one news item: an int type; the user's uid, nickname and avatar; a desc text and
 * create_time; the related post_id and image; and an int is_follow flag.
 */
package com.briratec.acg.model;

public class NewsModel {

	private int type;
	/**
	 * uid and post_id are ints here, while PostModel and UserInfoModel keep the same kinds of id
	 * as Strings, so lookups across these classes must convert.
	 */
	private int uid;
	private String nickname;
	private String avatar;
	private String desc;
	private String create_time;
	private int post_id;
	private String image;
	private int is_follow;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getPost_id() {
		return post_id;
	}

	public void setPost_id(int post_id) {
		this.post_id = post_id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(int is_follow) {
		this.is_follow = is_follow;
	}
}
