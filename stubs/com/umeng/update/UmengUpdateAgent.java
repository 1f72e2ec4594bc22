/*
 * Stand-in for Umeng's update service (UmengUpdateAgent), which is not rebuilt: every check
 * answers the listener "no update" (1) on the main thread, unless a test's own setUpdateResponse
 * call made an update (0) available. It has no update dialog to show.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static UmengUpdateListener listener;
	private static UpdateResponse available;

	public static void update(Context context) {
		answer();
	}

	public static void forceUpdate(Context context) {
		answer();
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	/**
	 * For tests only: later checks find this update; null makes them find none again.
	 */
	public static void setUpdateResponse(UpdateResponse response) {
		available = response;
	}

	private static void answer() {
		final UpdateResponse response = available;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(response != null ? 0 : 1, response);
				}
			}
		});
	}
}
