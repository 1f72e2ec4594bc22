/*
 * Stand-in for Umeng's single sign-on handler. No sign-in service exists here, so no handler is
 * ever looked up and none has a result to take.
 */
package com.umeng.socialize.controller;

import android.content.Intent;

public abstract class UMSsoHandler {

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
