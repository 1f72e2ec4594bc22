/*
 * Stand-in for Umeng's feedback service (FeedbackAgent), which is not rebuilt: there is no
 * feedback screen to open, and its conversation has no replies unless a test gives one.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {

	private final Conversation conversation = new Conversation();

	public FeedbackAgent(Context context) {
	}

	public Conversation getDefaultConversation() {
		return conversation;
	}

	public void startFeedbackActivity() {
	}
}
