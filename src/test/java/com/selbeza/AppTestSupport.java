/*
 * Base class for the Robolectric tests. Before each test it starts a local JokeServer from
 * stubs/jokeserver, points Constants.ip at it, and clears static state that would otherwise carry
 * over between tests in one JVM. After each test it stops the server. Its helpers start
 * MainActivity, pump the main looper while worker threads finish, and read the shown page: list
 * rows, title, toast text and stored row counts.
 */
package com.selbeza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;
import com.selbeza.data.CustomType;
import com.selbeza.db.DatabaseProvider;
import com.selbeza.ui.CustomListView;
import com.selbeza.ui.DisplayCallBack;
import com.selbeza.ui.MainActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jokeserver.JokeServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * What every test shares: the stand-in joke server on a free local port, Constants.ip pointed at
 * it, the app's static state and the stand-ins' answers reset, and waiting for worker threads.
 */
public abstract class AppTestSupport {

	protected JokeServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, so the address comes only from getAddress.
		// Constants.ip must hold it before any activity starts loading.
		server = JokeServer.start(new File("stubs/jokeserver"), 0);
		Constants.ip = server.getAddress();
		// Clears DatabaseProvider's static instance field so this test does not begin with the
		// object a previous test left there.
		setStatic(DatabaseProvider.class, "instance", null);
		setStatic(MainActivity.class, "isExit", false);
		// Image sizes cached in memory would otherwise carry over from the previous test.
		DisplayCallBack.imageSizeMap.clear();
		MobclickAgent.setConfigParams("isShowAd", "");
		UmengUpdateAgent.setUpdateResponse(null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * getDeclaredField finds only fields declared on type itself, not inherited ones. The target
	 * is null because the field is static.
	 */
	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static ActivityController<MainActivity> startMain() {
		// setup runs the whole start-up lifecycle, and idle then runs whatever that posted to the
		// main looper.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller;
	}

	/** Runs what is due on the main thread. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets worker threads and the main thread run until the condition holds, for 10 s at most. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms against a 10000 ms deadline, checking the condition after each idle. A
		// condition that first holds on the third poll returns after about 40 ms of sleep.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** The texts of every shown TextView under view, in layout order. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collectTexts(view, out);
		return out;
	}

	private static void collectTexts(View view, List<String> out) {
		// A GONE or INVISIBLE view hides its whole subtree, so nothing below it is collected.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), out);
			}
		}
	}

	protected static View page(Activity activity) {
		return activity.findViewById(R.id.page);
	}

	protected static CustomListView listView(Activity activity) {
		return (CustomListView) page(activity).findViewById(R.id.content);
	}

	protected static ListAdapter rows(Activity activity) {
		ListAdapter adapter = listView(activity).getRefreshableView().getAdapter();
		// The pull-to-refresh list wraps the app's adapter when it has headers or footers.
		// Unwrapping keeps those rows out of counts and positions.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	protected static int rowCount(Activity activity) {
		ListAdapter adapter = rows(activity);
		return adapter == null ? 0 : adapter.getCount();
	}

	/** Renders row i as the list does. */
	protected static View row(Activity activity, int i) {
		ListView list = listView(activity).getRefreshableView();
		// A null convertView makes the adapter inflate and bind a fresh row that is not attached
		// to the list.
		return rows(activity).getView(i, null, list);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String title(Activity activity) {
		return text(page(activity), R.id.title_center_txt);
	}

	protected static String toast(Activity activity) {
		return text(page(activity), R.id.f5_toast);
	}

	protected static int stored(String kind) {
		List<CustomType> list = DatabaseProvider.getInstance().findCustomByKind(kind);
		return list == null ? 0 : list.size();
	}

	protected static MainActivity startLoaded(final int rows) throws Exception {
		final MainActivity activity = startMain().get();
		// The count must match exactly, so a page that loads more or fewer rows times out.
		waitFor("the first page", () -> rowCount(activity) == rows);
		return activity;
	}

	protected static AdView adView(MainActivity activity) {
		return (AdView) ((ViewGroup) activity.findViewById(R.id.ad_layout)).getChildAt(0);
	}

}
