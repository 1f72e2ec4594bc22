/*
 * Stand-in for Umeng's TencentWBSsoHandler (no sign-in service here; see UMSsoHandler).
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class TencentWBSsoHandler extends UMSsoHandler {

	public TencentWBSsoHandler() {
	}
}
