/*
 * Stand-in for afinal's FinalHttp, which is not served by any registry: a small working HTTP
 * client written from this app's calls. GET with URL-encoded params on a worker thread; the
 * callback hears onSuccess with the body, or onFailure, on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalHttp {

	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "final-http");
			thread.setDaemon(true);
			return thread;
		}
	});

	public void get(String url, AjaxCallBack<String> callBack) {
		get(url, null, callBack);
	}

	public void get(String url, AjaxParams params, final AjaxCallBack<String> callBack) {
		final String address = params == null ? url : url + "?" + params.getParamString();
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			public void run() {
				int code = 0;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					try {
						code = connection.getResponseCode();
						if (code != HttpURLConnection.HTTP_OK) {
							throw new IOException("HTTP " + code);
						}
						final String body = read(connection.getInputStream());
						handler.post(new Runnable() {
							public void run() {
								callBack.onSuccess(body);
							}
						});
					} finally {
						connection.disconnect();
					}
				} catch (final IOException e) {
					final int errorNo = code;
					handler.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, errorNo, e.getMessage());
						}
					});
				}
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		try {
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
