/*
 * Stand-in for Umeng's update listener (the service is not rebuilt; see UmengUpdateAgent).
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
