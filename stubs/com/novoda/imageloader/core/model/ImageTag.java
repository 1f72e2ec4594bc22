/*
 * Stand-in for the novoda image loader's ImageTag (not served by any registry): the address a
 * view asks for, its placeholder images and the width it wants.
 */
package com.novoda.imageloader.core.model;

public class ImageTag {

	private final String url;
	private final int defaultResourceId;
	private final int errorResourceId;
	private final int width;

	public ImageTag(String url, int defaultResourceId, int errorResourceId, int width) {
		this.url = url;
		this.defaultResourceId = defaultResourceId;
		this.errorResourceId = errorResourceId;
		this.width = width;
	}

	public String getUrl() {
		return url;
	}

	public int getDefaultResourceId() {
		return defaultResourceId;
	}

	public int getErrorResourceId() {
		return errorResourceId;
	}

	public int getWidth() {
		return width;
	}
}
