/*
 * An ORMLite row for one 18+ item: server id, title, the server's time string, text, a numeric
 * local timestamp and the page it arrived on. Its image list lives only in memory.
 */
package com.selbeza.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * One item of the 18+ feed. Its images are not a column: DatabaseProvider keeps them as
 * Plus18ImageType rows under this item's server id.
 */
@DatabaseTable
public class Plus18Type extends Type {
	private static final long serialVersionUID = 1L;

	@DatabaseField
	private String id;			//服务器ID
	@DatabaseField
	private String title;		//标题
	@DatabaseField
	private String datetime;	//时间
	@DatabaseField
	private String content;		//内容
	@DatabaseField
	private long timestamp;		//本地时间戳
	@DatabaseField
	private int page;			//页数

	private List<String> image;	//图片

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPage() {
		return page;
	}

	public void setImage(List<String> image) {
		this.image = image;
	}

	public List<String> getImage() {
		return image;
	}

}
