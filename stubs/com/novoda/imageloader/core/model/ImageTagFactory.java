/*
 * Stand-in for the novoda image loader's ImageTagFactory (not served by any registry): builds the
 * tag a view carries while its image loads.
 */
package com.novoda.imageloader.core.model;

import android.content.Context;

public class ImageTagFactory {

	private final int width;
	private final int defaultImageResId;
	private int errorImageResId;

	private ImageTagFactory(int width, int defaultImageResId) {
		this.width = width;
		this.defaultImageResId = defaultImageResId;
		this.errorImageResId = defaultImageResId;
	}

	public static ImageTagFactory newInstance(int width, int height, int defaultImageResId) {
		// The decoded image keeps its proportions, so only the width bounds it.
		return new ImageTagFactory(width, defaultImageResId);
	}

	public void setErrorImageId(int errorImageResId) {
		this.errorImageResId = errorImageResId;
	}

	public ImageTag build(String url, Context context) {
		return new ImageTag(url, defaultImageResId, errorImageResId, width);
	}
}
