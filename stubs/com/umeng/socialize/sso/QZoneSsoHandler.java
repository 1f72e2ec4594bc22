/*
 * Stand-in for Umeng's QZoneSsoHandler (no sign-in service here; see UMSsoHandler).
 */
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.controller.UMSsoHandler;

public class QZoneSsoHandler extends UMSsoHandler {

	public QZoneSsoHandler(Activity activity) {
	}
}
