/*
 * Stand-in for the novoda image loader's FileManager (not served by any registry): the disk cache
 * of downloaded images, one file per address in the app's cache folder.
 */
package com.novoda.imageloader.core.file;

import android.content.Context;

import java.io.File;

public class FileManager {

	private final File dir;

	public FileManager(Context context) {
		dir = new File(context.getCacheDir(), "images");
	}

	/**
	 * Where the image of this address is cached; the file exists only once it was loaded.
	 */
	public File getFile(String url) {
		return new File(dir, Integer.toHexString(url.hashCode()));
	}

	/**
	 * The cached file's path, or null when the image was never loaded.
	 */
	public String getFilePath(String url) {
		if (url == null) {
			return null;
		}
		File file = getFile(url);
		return file.exists() ? file.getAbsolutePath() : null;
	}

	/**
	 * Megabytes on disk, to two decimals.
	 */
	public float getCacheSize() {
		long bytes = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				bytes += file.length();
			}
		}
		return Math.round(bytes * 100f / (1024 * 1024)) / 100f;
	}

	public void clean() {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
