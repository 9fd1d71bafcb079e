package com.briratec.acg.model;

public class FirstLoginModel {

	private int isSeleted;

	public int getIsSeleted() {
		return isSeleted;
	}

	public void setIsSeleted(int isSeleted) {
		this.isSeleted = isSeleted;
	}
}
