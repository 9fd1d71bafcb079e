/*
 * Holds a user's uid, username, avatar, sign, rank, exp, sex, qq, age and is_qx, and every one of
 * them is a String, so any numeric use must parse them first.
 */
package com.briratec.acg.model;

public class UserModel {

	private String uid;
	private String username;
	private String avatar;
	private String sign;
	private String rank;
	private String exp;
	/**
	 * sex is a String here but an int in UserInfoModel.
	 */
	private String sex;
	private String qq;
	private String age;
	/**
	 * is_qx is stored as a String, not a boolean, so checks on it must compare its text.
	 */
	private String is_qx;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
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

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getIs_qx() {
		return is_qx;
	}

	public void setIs_qx(String is_qx) {
		this.is_qx = is_qx;
	}
}
