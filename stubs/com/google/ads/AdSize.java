/*
 * Stand-in for Google AdMob's banner sizes (the ad service is not rebuilt; see AdView).
 */
package com.google.ads;

public enum AdSize {
	BANNER, IAB_BANNER, IAB_LEADERBOARD
}
