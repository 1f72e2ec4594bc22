/*
 * Stand-in for the novoda image loader's Loader (not served by any registry), working for real:
 * memory cache first, then on a worker the disk cache or a download into it. The bitmap goes to
 * the view only while the view's tag still asks for that address, and the app's IDisplayCallBack
 * is told where the bitmap came from.
 */
package com.novoda.imageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.novoda.imageloader.core.file.FileManager;
import com.novoda.imageloader.core.model.ImageTag;
import com.selbeza.ui.IDisplayCallBack;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Loader {

	private final LoaderSettings settings;
	private final FileManager fileManager;
	private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "image-loader");
			thread.setDaemon(true);
			return thread;
		}
	});

	Loader(LoaderSettings settings, FileManager fileManager) {
		this.settings = settings;
		this.fileManager = fileManager;
	}

	public void load(final ImageView view, final IDisplayCallBack callback) {
		final ImageTag tag = (ImageTag) view.getTag();
		final String url = tag.getUrl();
		if (TextUtils.isEmpty(url)) {
			view.setImageResource(tag.getDefaultResourceId());
			return;
		}
		Bitmap cached = settings.getCacheManager().get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			if (callback != null) {
				callback.successFromMemoryCache(cached);
			}
			return;
		}
		view.setImageResource(tag.getDefaultResourceId());
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			public void run() {
				File file = fileManager.getFile(url);
				boolean fromDisk = file.exists();
				Bitmap bitmap = null;
				try {
					if (!fromDisk) {
						download(url, file);
					}
					bitmap = decode(file, tag.getWidth());
				} catch (IOException e) {
					file.delete();
				}
				final Bitmap result = bitmap;
				if (result != null) {
					settings.getCacheManager().put(url, result);
					if (callback != null) {
						if (fromDisk) {
							callback.successFromDisk(result);
						} else {
							callback.successFromHttp(result);
						}
					}
				}
				handler.post(new Runnable() {
					public void run() {
						Object current = view.getTag();
						if (current instanceof ImageTag && url.equals(((ImageTag) current).getUrl())) {
							if (result != null) {
								view.setImageBitmap(result);
							} else {
								view.setImageResource(tag.getErrorResourceId());
							}
						}
					}
				});
			}
		});
	}

	private static void download(String url, File file) throws IOException {
		file.getParentFile().mkdirs();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			// Written aside and then renamed, so a load of the same address never reads half a file.
			File part = new File(file.getPath() + "." + Thread.currentThread().getId());
			Files.copy(connection.getInputStream(), part.toPath(), StandardCopyOption.REPLACE_EXISTING);
			Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Halves the size until the image is no wider than the tag asks for.
	 */
	private static Bitmap decode(File file, int width) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		options.inSampleSize = 1;
		while (width > 0 && options.outWidth / options.inSampleSize > width) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}
}
