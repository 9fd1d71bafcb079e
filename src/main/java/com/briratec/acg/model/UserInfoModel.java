/*
 * Holds a user's profile fields: uid, nickname, avatar, sign, rank, an int sex, age, chenghao, the
 * post, fan and follow counts, and an is_follow flag.
 */
package com.briratec.acg.model;

public class UserInfoModel {

	/**
	 * uid is a String, as in PostModel but unlike the int uid in NewsModel.
	 */
	private String uid;
	private String nickname;
	private String avatar;
	private String sign;
	private String rank;
	/**
	 * sex is an int here but a String in UserModel, so values moved between the two must be
	 * converted.
	 */
	private int sex;
	private String age;
	private String chenghao;
	/**
	 * The three counts are kept as Strings and must be parsed before any arithmetic.
	 */
	private String postNum;
	private String fansNum;
	private String userFollowNum;
	/**
	 * is_follow is a String here, while NewsModel and PostModel hold it as an int.
	 */
	private String is_follow;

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

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getChenghao() {
		return chenghao;
	}

	public void setChenghao(String chenghao) {
		this.chenghao = chenghao;
	}

	public String getPostNum() {
		return postNum;
	}

	public void setPostNum(String postNum) {
		this.postNum = postNum;
	}

	public String getFansNum() {
		return fansNum;
	}

	public void setFansNum(String fansNum) {
		this.fansNum = fansNum;
	}

	public String getUserFollowNum() {
		return userFollowNum;
	}

	public void setUserFollowNum(String userFollowNum) {
		this.userFollowNum = userFollowNum;
	}

	public String getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(String is_follow) {
		this.is_follow = is_follow;
	}
}
