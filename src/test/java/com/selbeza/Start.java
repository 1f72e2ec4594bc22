/*
 * Starts MainActivity against the test server, waits until the feed shows at least one row, and
 * prints what the screen shows. It prints the app label with the page title, each row's writer
 * name and content, and the bottom tab labels. It asserts nothing: it fails only if waitFor gives
 * up or a view lookup throws.
 */
package com.selbeza;

import android.view.View;

import com.selbeza.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host does (Robolectric creates Application from the manifest and launches
 * MainActivity) against the stand-in joke server, and prints what the screen shows. Not a test:
 * run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppTestSupport {

	@Test
	public void start() throws Exception {
		final MainActivity activity = startMain().get();
		waitFor("the first page", () -> rowCount(activity) > 0);
		System.out.println("== " + activity.getApplicationInfo().loadLabel(activity.getPackageManager()) + ": "
				+ title(activity) + " ==");
		for (int i = 0; i < rowCount(activity); i++) {
			View row = row(activity, i);
			System.out.println(text(row, R.id.writerName) + ": " + text(row, R.id.content));
		}
		System.out.println("== tabs: " + texts(activity.findViewById(R.id.bottom)) + " ==");
	}
}
