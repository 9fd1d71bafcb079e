/*
 * Pairs a user's UserInfoModel with a nested Comment that holds the comment's int id, the author's
 * int user_id, the content and create_time.
 */
package com.briratec.acg.model;

public class MessageModel {

	private UserInfoModel userInfo;
	private Comment comment;

	public UserInfoModel getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfoModel userInfo) {
		this.userInfo = userInfo;
	}

	public Comment getComment() {
		return comment;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}

	/**
	 * Comment is declared static, so it can be created on its own without an enclosing
	 * MessageModel instance.
	 */
	public static class Comment {

		/**
		 * id and user_id are ints here, while UserInfoModel keeps uid as a String.
		 */
		private int id;
		private int user_id;
		private String content;
		private String create_time;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getUser_id() {
			return user_id;
		}

		public void setUser_id(int user_id) {
			this.user_id = user_id;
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
	}
}
