/*
 * Plain holder for one comment's avatar address, user name and text. Unlike the annotated types
 * beside it, it has no table annotation, and each field stays null until it is set.
 */
package com.selbeza.data;

/**
 * One comment of an item: the commenter's avatar, name and text.
 */
public class CommentType {

	private String icon;		//头像
	private String user;		//用户名
	private String comment;		//评论内容

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return icon;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getUser() {
		return user;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment() {
		return comment;
	}

}
