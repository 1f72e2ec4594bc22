/*
 * Copies an image that is already cached into a fixed folder on external storage, under a name
 * taken from the image address, so the image can be saved or shared.
 */
package com.selbeza.util;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saved and shared images go to the yaomeier folder on external storage.
 */
public class FileUtil {

	/**
	 * Copies the cached file of an image to getShareImage(image). False when nothing is cached
	 * or the copy fails.
	 */
	public static boolean saveBitmapToFile(File file, String image) {
		if (file == null || !file.exists() || TextUtils.isEmpty(image)) {
			return false;
		}
		File target = getShareImage(image);
		// Creates the yaomeier folder when it is missing. If that fails, opening the output stream
		// throws and the method returns false.
		target.getParentFile().mkdirs();
		try {
			InputStream in = new FileInputStream(file);
			OutputStream out = new FileOutputStream(target);
			try {
				// Copies in 8 KB chunks until read returns -1. For example, a 20000-byte file goes
				// over in chunks of 8192, 8192 and 3616 bytes.
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Named after the last segment of the image address, e.g. ".../images/3.gif" gives
	 * yaomeier/3.gif.
	 */
	public static File getShareImage(String image) {
		String name = Uri.parse(image).getLastPathSegment();
		if (TextUtils.isEmpty(name)) {
			// When the address has no last segment, for example one ending in a slash, the
			// address's hashCode becomes the name instead, and that name can be negative.
			name = String.valueOf(image.hashCode());
		}
		return new File(new File(Environment.getExternalStorageDirectory(), "yaomeier"), name);
	}

}
