/*
 * Stand-in for the novoda image loader's ImageManager, which is not served by any registry: a
 * small working replacement, written from this app's calls. It joins the loader and the disk cache.
 */
package com.novoda.imageloader.core;

import android.content.Context;

import com.novoda.imageloader.core.file.FileManager;

public class ImageManager {

	private final FileManager fileManager;
	private final Loader loader;

	public ImageManager(Context context, LoaderSettings settings) {
		fileManager = new FileManager(context);
		loader = new Loader(settings, fileManager);
	}

	public Loader getLoader() {
		return loader;
	}

	public FileManager getFileManager() {
		return fileManager;
	}
}
