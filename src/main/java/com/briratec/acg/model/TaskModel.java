/*
 * Holds a task's title, its task_exp kept as a String, and an int status, with plain getters and
 * setters.
 */
package com.briratec.acg.model;

public class TaskModel {

	private String task_title;
	private String task_exp;
	private int status;

	public String getTask_title() {
		return task_title;
	}

	public void setTask_title(String task_title) {
		this.task_title = task_title;
	}

	public String getTask_exp() {
		return task_exp;
	}

	public void setTask_exp(String task_exp) {
		this.task_exp = task_exp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
