/*
 * Extends Info with a list of CustomType entries, stored by reference.
 */
package com.selbeza.data;

import java.util.List;

public class CustomInfo extends Info{

	private List<CustomType> data;

	public void setData(List<CustomType> data) {
		this.data = data;
	}

	public List<CustomType> getData() {
		return data;
	}
	
}
