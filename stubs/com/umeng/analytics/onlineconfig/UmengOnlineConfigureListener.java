/*
 * Stand-in for Umeng's online config listener (the service is not rebuilt; see MobclickAgent).
 */
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
	void onDataReceived(JSONObject data);
}
