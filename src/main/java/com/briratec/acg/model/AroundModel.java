/*
 * Pairs a user's UserInfoModel with a distance kept as a String, so any numeric use must parse it
 * first.
 */
package com.briratec.acg.model;

public class AroundModel {

	private UserInfoModel user_info;
	private String distance;

	public UserInfoModel getUser_info() {
		return user_info;
	}

	public void setUser_info(UserInfoModel user_info) {
		this.user_info = user_info;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
