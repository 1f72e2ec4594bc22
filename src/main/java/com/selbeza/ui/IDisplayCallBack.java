/*
 * Callbacks for a finished image load, one per source: memory cache, disk or network.
 */
package com.selbeza.ui;

import android.graphics.Bitmap;

public interface IDisplayCallBack {
	public void successFromMemoryCache(Bitmap bitmap);

	public void successFromDisk(Bitmap bitmap);

	public void successFromHttp(Bitmap bitmap);
}
