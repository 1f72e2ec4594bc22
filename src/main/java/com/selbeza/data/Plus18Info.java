package com.selbeza.data;

import java.util.List;

public class Plus18Info extends Info{

	private List<Plus18Type> data;

	public void setData(List<Plus18Type> data) {
		this.data = data;
	}

	public List<Plus18Type> getData() {
		return data;
	}
	
}
