/*
 * Stand-in for the novoda image loader's LoaderSettings (not served by any registry): holds the
 * memory cache the loader uses.
 */
package com.novoda.imageloader.core;

import android.content.Context;

import com.novoda.imageloader.core.cache.LruBitmapCache;

public class LoaderSettings {

	private final LruBitmapCache cacheManager;

	private LoaderSettings(LruBitmapCache cacheManager) {
		this.cacheManager = cacheManager;
	}

	LruBitmapCache getCacheManager() {
		return cacheManager;
	}

	public static class SettingsBuilder {
		private LruBitmapCache cacheManager;

		public SettingsBuilder withCacheManager(LruBitmapCache cacheManager) {
			this.cacheManager = cacheManager;
			return this;
		}

		public LoaderSettings build(Context context) {
			return new LoaderSettings(cacheManager);
		}
	}
}
