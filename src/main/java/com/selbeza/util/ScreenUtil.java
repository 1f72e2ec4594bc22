/*
 * Converts between dp and pixels using the display metrics of the application context, which are
 * read afresh on each call.
 */
package com.selbeza.util;

import android.util.DisplayMetrics;

import com.selbeza.Application;

public class ScreenUtil {
	
	/**
	 * 屏幕宽度 减去item两边16dp
	 * @return
	 */
	public static int getImageAdWidth() {
		final DisplayMetrics displayMetrics = Application.getInstance().getApplicationContext().getResources().getDisplayMetrics();
		final float density = displayMetrics.density;
		final float widthScreen = displayMetrics.widthPixels;
		// Subtracts 16dp from each side; a 1080 px wide screen at density 3 gives 1080 - 96 = 984.
		float width = widthScreen - 32*density;
		return (int) Math.floor(width);
	}
	
	/**
	 * 获取广告高度
	 * @return
	 */
	public static int getImageAdHeight() {
		final float density = Application.getInstance().getApplicationContext().getResources().getDisplayMetrics().density;
		// A fixed 50dp height; at density 2 this is 100 px.
		float height = 50*density;
		return (int) Math.floor(height);
	}
	
	/**
	 * 屏幕宽度 整形
	 * 取短边，单位dp
	 * @return
	 */
	public static int getScreenWidth() {
		final DisplayMetrics displayMetrics = Application.getInstance().getApplicationContext().getResources().getDisplayMetrics();
		final int width = displayMetrics.widthPixels;
		final int height = displayMetrics.heightPixels;
		// Uses the shorter side so the result does not change with orientation; 1080x1920 at
		// density 3 gives 360, and a square screen takes the height branch.
		if(height>width) {
			return (int) (width/displayMetrics.density);
		} else {
			return (int) (height/displayMetrics.density);
		}
	}
	
	/**
	 * dp转像素
	 * @param h
	 * @return
	 */
	public static int getMetricsHeight(int h) {
		final DisplayMetrics displayMetrics = Application.getInstance().getApplicationContext().getResources().getDisplayMetrics();
		// The cast truncates, so h = 3 at density 1.5 gives 4.5, which becomes 4.
		return (int) (h*displayMetrics.density);
	}

}
