/*
 * Extends Info with a list of CommentType entries, stored by reference.
 */
package com.selbeza.data;

import java.util.List;

public class CommentInfo extends Info{

	private List<CommentType> data;

	public void setData(List<CommentType> data) {
		this.data = data;
	}

	public List<CommentType> getData() {
		return data;
	}
	
}
