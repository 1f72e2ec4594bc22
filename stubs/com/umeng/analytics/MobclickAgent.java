/*
 * Stand-in for Umeng's analytics and online config service (MobclickAgent), which is not rebuilt:
 * it records nothing, and online config answers "" for any key, as a service with nothing set.
 * Only a test's own setConfigParams call gives a key a value.
 */
package com.umeng.analytics;

import android.content.Context;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

	private static final Map<String, String> configParams = new HashMap<String, String>();

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
	}

	public static String getConfigParams(Context context, String key) {
		String value = configParams.get(key);
		return value == null ? "" : value;
	}

	/**
	 * For tests only: the value online config gives for this key from now on.
	 */
	public static void setConfigParams(String key, String value) {
		configParams.put(key, value);
	}
}
