/*
 * Replaces sendBroadcast on Robolectric's ContextImpl shadow. Each receiver registered with the
 * application whose filter matches the action gets a copy read back from a Parcel. The delivery is
 * posted to the main looper, so receivers run only when that looper next runs its queue, after
 * sendBroadcast has returned.
 */
package com.selbeza;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Delivers a broadcast as a device does: each registered receiver gets its own copy of the intent,
 * read back from a parcel. Robolectric hands every receiver the same intent and the same extra
 * objects, so a receiver would see what an earlier one changed in them.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowDeviceBroadcasts extends ShadowContextImpl {

	@Implementation
	protected void sendBroadcast(Intent intent) {
		for (final ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Only the action is matched; categories, data and permissions are not checked.
			if (receiver.getIntentFilter().matchAction(intent.getAction())) {
				Parcel parcel = Parcel.obtain();
				intent.writeToParcel(parcel, 0);
				// The parcel must be rewound before the intent can be read back from its start.
				parcel.setDataPosition(0);
				final Intent copy = Intent.CREATOR.createFromParcel(parcel);
				parcel.recycle();
				// Lets the copy unparcel extras whose classes live on the test classpath.
				copy.setExtrasClassLoader(getClass().getClassLoader());
				new Handler(Looper.getMainLooper()).post(() -> receiver.getBroadcastReceiver().onReceive(receiver.getContext(), copy));
			}
		}
	}
}
