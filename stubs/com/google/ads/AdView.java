/*
 * Stand-in for Google AdMob's AdView, which is not rebuilt: a view that holds its listener and
 * answers every load, on the main thread, with no ad (NO_FILL). Only a test's own receiveAd call
 * tells the listener an ad arrived.
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {

	private AdListener listener;

	/**
	 * Size and ad unit id are ignored in this stub, unlike AdMob, whose view uses both.
	 */
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void destroy() {
	}

	/**
	 * For tests only: an ad arrives, and the listener hears it.
	 */
	public void receiveAd() {
		if (listener != null) {
			listener.onReceiveAd(this);
		}
	}
}
