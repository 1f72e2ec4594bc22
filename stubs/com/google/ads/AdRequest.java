/*
 * Stand-in for Google AdMob's AdRequest (the ad service is not rebuilt; see AdView).
 */
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
		NO_FILL
	}
}
