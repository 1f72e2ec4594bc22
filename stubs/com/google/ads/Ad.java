/*
 * Stand-in for Google AdMob's Ad (the ad service is not rebuilt; see AdView).
 */
package com.google.ads;

public interface Ad {
}
