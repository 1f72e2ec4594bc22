/*
 * Keeps a static reference to the running application, set in the constructor, and on start builds
 * one shared image manager plus a tag factory sized from the screen width. Images load by tagging
 * a view with a tag built from a URL and handing the view to that manager, optionally with a
 * display callback. Two static helpers store and read integer positions in the default shared
 * preferences, and both go through the static instance, so they work only once the application
 * object exists.
 */
package com.selbeza;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.LoaderSettings;
import com.novoda.imageloader.core.cache.LruBitmapCache;
import com.novoda.imageloader.core.model.ImageTagFactory;
import com.selbeza.ui.IDisplayCallBack;

public class Application extends android.app.Application {
	private ImageManager imageManager;
	private ImageTagFactory imageTagFactory;
	private static Application instance;
	
	public Application() {
		instance = this;
	}

	public static Application getInstance() {
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before any setLoadImage call, since the manager and the tag factory stay null
		// until here.
		normalImageManagerSettings();
	}
	
	
	public static void setLastReadPosition(String key, int position) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getInstance().getApplicationContext());
		// apply() writes to disk in the background, while a following getLastReadPosition already
		// sees the new value.
		preferences.edit().putInt(key, position).apply();
	}
	public static int getLastReadPosition(String key) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getInstance().getApplicationContext());
		// A key that was never stored yields 0.
		return preferences.getInt(key, 0);
	}
	
	
	public ImageManager getImageLoader() {
		return imageManager;
	}

	private void normalImageManagerSettings() {
		LoaderSettings settings = new LoaderSettings.SettingsBuilder().withCacheManager(new LruBitmapCache(this)).build(this);
		imageManager = new ImageManager(this, settings);
		// The same width is passed for both dimensions, and the loading drawable doubles as the
		// error image on the next line.
		imageTagFactory = ImageTagFactory.newInstance(getDefaultWidth(), getDefaultWidth(), R.drawable.loading);
		imageTagFactory.setErrorImageId(R.drawable.loading);
	}
	public void setLoadImage(ImageView imageview, String url) {
		imageview.setTag(imageTagFactory.build(url, getApplicationContext()));
		imageManager.getLoader().load(imageview, null);
	}
	public void setLoadImage(ImageView imageview, String url, IDisplayCallBack callback) {
		imageview.setTag(imageTagFactory.build(url, getApplicationContext()));
		imageManager.getLoader().load(imageview, callback);
	}
	// screen width minus 32dp of padding
	private int getDefaultWidth() {
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		// For example, 1080 pixels wide at density 3.0 gives 1080 - 96 = 984.
		return (int) Math.floor(dm.widthPixels - (32.0F * dm.density));
	}
}
