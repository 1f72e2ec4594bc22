/*
 * An ORMLite row that ties an image address to the kind of page it was shown on, with its recorded
 * width, height and collect time. DatabaseProvider.findImageByKind reads these rows back by kind.
 */
package com.selbeza.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The recorded pixel size of one image of a kind, so its frame can be sized before it loads.
 */
@DatabaseTable
public class ImageType extends Type {
	private static final long serialVersionUID = 1L;

	@DatabaseField
	private String kind;		//fragment的种类
	@DatabaseField
	private String image;		//图片地址
	@DatabaseField
	private int width;			//图片宽度
	@DatabaseField
	private int height;			//图片高度
	/**
	 * 0 means not collected, as in CustomType.
	 */
	@DatabaseField
	private long collectTime;	//收藏的时间

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getKind() {
		return kind;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}

	public void setCollectTime(long collectTime) {
		this.collectTime = collectTime;
	}

	public long getCollectTime() {
		return collectTime;
	}

}
