/*
 * Child table of Plus18Type. Each row links one image URL to its item through the item's server id
 * string, so an item with two images has two rows.
 */
package com.selbeza.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One image URL of an 18+ item; id is the item's server id, which DatabaseProvider queries by.
 */
@DatabaseTable
public class Plus18ImageType extends Type {
	private static final long serialVersionUID = 1L;

	@DatabaseField
	private String id;			//所属条目的服务器ID
	@DatabaseField
	private String url;			//图片地址

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

}
