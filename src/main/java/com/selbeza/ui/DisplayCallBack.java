/*
 * Image load callback that, for images fetched over the network, records the bitmap's pixel size
 * in a static map keyed by URL and saves it to the database on a background thread. It then
 * resizes the image's container on the UI thread. Images found in the memory or disk cache leave
 * the layout as it is.
 */
package com.selbeza.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.selbeza.data.ImageType;
import com.selbeza.db.DatabaseProvider;

import java.util.HashMap;
import java.util.Map;

public class DisplayCallBack implements IDisplayCallBack {

	private FrameLayout imageLayout;
	private String kind, imageUrl;
	private Activity mActivity;

	/**
	 * One static map shared by every instance, so a size recorded for one view can be reused for
	 * another view of the same URL.
	 */
	public static Map<String, ImageType> imageSizeMap = new HashMap<String, ImageType>();

	public DisplayCallBack(Activity activity, String kind, String imageUrl,
			FrameLayout imageLayout) {
		this.mActivity = activity;
		this.imageUrl = imageUrl;
		this.kind = kind;
		this.imageLayout = imageLayout;
	}

	@Override
	public void successFromMemoryCache(Bitmap bitmap) {
	}

	@Override
	public void successFromDisk(Bitmap bitmap) {
	}

	@Override
	public void successFromHttp(Bitmap bitmap) {
		if (bitmap != null) {
			final ImageType image = new ImageType();
			image.setHeight(bitmap.getHeight());
			image.setWidth(bitmap.getWidth());
			image.setKind(kind);
			image.setImage(imageUrl);
			imageSizeMap.put(imageUrl, image);
			// Layout changes run on the UI thread through the activity.
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setImageLayoutSize(image);
				}
			});
			new Thread() {
				public void run() {
					DatabaseProvider.getInstance().saveImage(image);
				}
			}.start();
		}
	}

	/**
	 * A null image falls back to the size recorded earlier for this URL; with no layout, no URL or
	 * no known size nothing changes. The container must have FrameLayout parameters and takes the
	 * raw bitmap pixel size.
	 */
	public void setImageLayoutSize(ImageType image) {
		if (imageLayout != null && !TextUtils.isEmpty(imageUrl)) {
			if (image == null) {
				image = DisplayCallBack.imageSizeMap.get(imageUrl);
			}
			if (image != null) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageLayout.getLayoutParams();
				params.width = image.getWidth();
				params.height = image.getHeight();
				imageLayout.setLayoutParams(params);
			}
		}
	}
}
