package com.selbeza;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
		MainActivity activity = startMain().get();
		final ListView list = (ListView) activity.findViewById(R.id.content).findViewById(android.R.id.list);
		waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		View page = activity.findViewById(R.id.page);
		System.out.println("== " + activity.getApplicationInfo().loadLabel(activity.getPackageManager()) + ": "
				+ ((TextView) page.findViewById(R.id.title_center_txt)).getText() + " ==");
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row.findViewById(R.id.writerName) != null) {
				System.out.println(((TextView) row.findViewById(R.id.writerName)).getText() + ": "
						+ ((TextView) row.findViewById(R.id.content)).getText());
			}
		}
		System.out.println("== tabs: " + texts(activity.findViewById(R.id.bottom)) + " ==");
	}
}
