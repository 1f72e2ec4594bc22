/*
 * Stand-in for Umeng's feedback conversation (the service is not rebuilt): a sync answers on the
 * main thread with no user replies and no developer replies, unless a test's own receiveDevReply
 * call left one waiting.
 */
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

	private static final List<DevReply> waiting = new ArrayList<DevReply>();

	public interface SyncListener {
		void onSendUserReply(List<Reply> list);

		void onReceiveDevReply(List<DevReply> list);
	}

	public void sync(final SyncListener listener) {
		final List<DevReply> devReplies = new ArrayList<DevReply>(waiting);
		waiting.clear();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onSendUserReply(new ArrayList<Reply>());
				listener.onReceiveDevReply(devReplies);
			}
		});
	}

	/**
	 * For tests only: the next sync receives this developer reply.
	 */
	public static void receiveDevReply(DevReply reply) {
		waiting.add(reply);
	}
}
