/*
 * Stand-in for Umeng's SinaSsoHandler (no sign-in service here; see UMSsoHandler).
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class SinaSsoHandler extends UMSsoHandler {

	public SinaSsoHandler() {
	}
}
