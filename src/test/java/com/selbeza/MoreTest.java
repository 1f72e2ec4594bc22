/*
 * Drives the more page of MainActivity under Robolectric. It covers clearing the image disk cache
 * with and without confirming, the update check, rating, the about screen, the dots that mark
 * unseen update and feedback answers, the double back press that exits, and the ad bar that takes
 * the place of the bottom tabs. Each test starts the main screen and opens the more tab by
 * clicking set_layout. It then clicks rows on the shown page and runs the queued main-thread work
 * before it checks views, toasts, dialogs and started intents.
 */
package com.selbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.selbeza.db.DatabaseProvider;
import com.selbeza.ui.AboutActivity;
import com.selbeza.ui.MainActivity;
import com.selbeza.util.GradeUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The more page, back twice to exit, the ad bar and the notices.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTest extends AppTestSupport {

	/**
	 * Clicks the bottom tab that brings up the more page and runs the pending work so the page is
	 * in place. It returns the activity so it can wrap startMain().get() in one expression.
	 */
	private static MainActivity openMore(MainActivity activity) {
		activity.findViewById(R.id.set_layout).performClick();
		idle();
		return activity;
	}

	/**
	 * Looks the id up inside the view that page returns, not in the whole activity. A more-page
	 * row therefore resolves only after openMore has run.
	 */
	private static void click(MainActivity activity, int id) {
		page(activity).findViewById(id).performClick();
		idle();
	}

	/** Puts 1.5 MB into the image loader's disk cache. */
	private static File bigCachedImage() throws Exception {
		// The file is written directly, so the address is never fetched; it only fixes where the
		// loader's disk cache keeps that image.
		File file = Application.getInstance().getImageLoader().getFileManager().getFile("http://127.0.0.1/big.png");
		// The cache folder may not exist yet if nothing has been downloaded.
		file.getParentFile().mkdirs();
		RandomAccessFile out = new RandomAccessFile(file, "rw");
		// 1536 × 1024 = 1,572,864 bytes, which getCacheSize turns into 1.5 megabytes. setLength
		// sizes the file without writing its content.
		out.setLength(1536 * 1024);
		out.close();
		return file;
	}

	@Test
	public void clearCacheEmptiesTheDiskCacheAndTheImageSizes() throws Exception {
		MainActivity activity = startLoaded(3);
		// The clear step must also empty the stored image sizes, so the test waits until the
		// loaded feed has written at least one for late_image.
		waitFor("an image size stored", () -> !DatabaseProvider.getInstance().findImageByKind(Constants.late_image).isEmpty());
		File big = bigCachedImage();
		openMore(activity);
		// Extra digits after 1.5 are allowed because the feed's own downloaded images may sit in
		// the same folder. For example, 1.5 MB plus about 20 KB shows as 1.52.
		assertTrue(text(page(activity), R.id.cache_size).matches("1\\.5\\d*M"));

		click(activity, R.id.cache_layout);
		// Confirms the dialog that the cache row opens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Clearing finishes asynchronously; the size label reading 0M marks its end.
		waitFor("the cache cleared", () -> "0M".equals(text(page(activity), R.id.cache_size)));
		assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
		assertFalse(big.exists());
		assertTrue(DatabaseProvider.getInstance().findImageByKind(Constants.late_image).isEmpty());
		// The loading overlay must be hidden again once clearing is done.
		assertEquals(View.GONE, page(activity).findViewById(R.id.loaddialog).getVisibility());
	}

	@Test
	public void clearCacheCancelledChangesNothing() throws Exception {
		MainActivity activity = openMore(startMain().get());
		File big = bigCachedImage();
		click(activity, R.id.cache_layout);
		// Cancelling must leave the planted file in place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs any work the dismissal queued, so a late delete would show up here.
		idle();
		assertTrue(big.exists());
		assertEquals(View.GONE, page(activity).findViewById(R.id.loaddialog).getVisibility());
	}

	@Test
	public void updateCheckToastsTheAnswer() throws Exception {
		MainActivity activity = openMore(startMain().get());
		click(activity, R.id.update_layout);
		// No update response was planted before the click, so the check must report that there is
		// none.
		assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isToast);
	}

	@Test
	public void rateOpensTheStoreOrSaysThereIsNone() throws Exception {
		MainActivity activity = openMore(startMain().get());
		click(activity, R.id.good_layout);
		// Nothing on the package manager resolves the market intent yet, so the rate row can only
		// show a toast.
		assertEquals("找不到软件商店。", ShadowToast.getTextOfLatestToast());

		// Registers a resolver for the same intent the row builds, so that on the second click a
		// store counts as installed.
		Intent market = GradeUtil.getIntent(activity);
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store.example";
		store.activityInfo.name = "Store";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
		click(activity, R.id.good_layout);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.selbeza", started.getDataString());
	}

	@Test
	public void aboutOpensTheAboutScreen() throws Exception {
		MainActivity activity = openMore(startMain().get());
		click(activity, R.id.about_layout);
		assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void updateAndFeedbackAnswersLightTheDotsUntilSeen() throws Exception {
		// An update response and a developer reply are planted before the activity starts, so the
		// checks it runs at start find both.
		UmengUpdateAgent.setUpdateResponse(new UpdateResponse());
		Conversation.receiveDevReply(new DevReply());
		MainActivity activity = startMain().get();
		// The tab dot is on before the more page has been seen.
		assertEquals(View.VISIBLE, activity.more_tips.getVisibility());

		openMore(activity);
		// Opening the page clears the tab dot, but each row keeps its own dot until that row is
		// clicked.
		assertEquals(View.GONE, activity.more_tips.getVisibility());
		assertEquals(View.VISIBLE, page(activity).findViewById(R.id.update_notice).getVisibility());
		assertEquals(View.VISIBLE, page(activity).findViewById(R.id.feedback_notice).getVisibility());
		click(activity, R.id.feedback_layout);
		assertEquals(View.GONE, page(activity).findViewById(R.id.feedback_notice).getVisibility());
		assertFalse(activity.newFeekback);
		click(activity, R.id.update_layout);
		assertEquals(View.GONE, page(activity).findViewById(R.id.update_notice).getVisibility());
	}

	@Test
	public void noAnswersLeaveTheDotsOff() throws Exception {
		// With nothing planted, no dot may light.
		MainActivity activity = openMore(startMain().get());
		assertEquals(View.GONE, activity.more_tips.getVisibility());
		assertEquals(View.GONE, page(activity).findViewById(R.id.update_notice).getVisibility());
		assertEquals(View.GONE, page(activity).findViewById(R.id.feedback_notice).getVisibility());
	}

	@Test
	public void backTwiceWithinThreeSecondsExits() throws Exception {
		MainActivity activity = startMain().get();
		// The first press only shows a toast and must not finish the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// The sleep of 3.3 s passes the three-second window, so the next press counts as a first
		// press again.
		Thread.sleep(3300);
		// Clears the earlier toast so the next check sees a new one and not the one left over.
		ShadowToast.reset();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// The second press inside the window calls System.exit. A security manager that refuses
		// exit turns it into an exception, so the JVM running the tests stays alive.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Left empty so every other permission check passes, including putting the earlier
			// manager back.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			throw new AssertionError("the second press did not exit");
		} catch (SecurityException exit) {
			// Proves that the exit status is 0.
			assertEquals("exit 0", exit.getMessage());
		} finally {
			// Restores the earlier manager even when the assertion fails, so later tests can exit
			// normally.
			System.setSecurityManager(before);
		}
		// The exception propagates out of System.exit, so this can only hold if finish ran before
		// the exit call.
		assertTrue(activity.isFinishing());
	}

	/** A finger drags the list by dy and lets go. */
	private static void drag(MainActivity activity, int dy) {
		ListView list = listView(activity).getRefreshableView();
		long t = SystemClock.uptimeMillis();
		// Down at y 200, a move to 200 + dy after 50 ms, and up at the same spot after 100 ms.
		// With dy = −100 the finger ends at y 100, an upward drag.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200 + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
	}

	/**
	 * Both must hold at once: the ad bar is shown and the tabs are gone.
	 */
	private static boolean adShown(MainActivity activity) {
		return activity.findViewById(R.id.ad_layout).getVisibility() == View.VISIBLE
				&& activity.findViewById(R.id.bottom).getVisibility() == View.GONE;
	}

	@Test
	public void adBarReplacesTheTabsAfterAnUpwardDragOnlyWithConfigAndAnAd() throws Exception {
		final MainActivity activity = startLoaded(3);
		// Turns the online switch on; an ad still has to arrive before the bar can show.
		MobclickAgent.setConfigParams("isShowAd", "show");
		drag(activity, -100);
		assertFalse("no ad has arrived", adShown(activity));

		// The AdView stub tells its listener that an ad came.
		adView(activity).receiveAd();
		drag(activity, -100);
		assertTrue(adShown(activity));
		// A downward drag brings the tabs back.
		drag(activity, 100);
		assertFalse(adShown(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom).getVisibility());
		drag(activity, -100);
		assertTrue(adShown(activity));
		// A refresh from the title bar; the wait below ends when f5_toast shows the text for a
		// load that found nothing new.
		page(activity).findViewById(R.id.title_refresh_layout).performClick();
		waitFor("the end of the load", () -> "暂时无更新。".equals(text(page(activity), R.id.f5_toast)));
		assertFalse("the end of a load brings the tabs back", adShown(activity));

		// An empty value switches the bar off even though an ad has been received.
		MobclickAgent.setConfigParams("isShowAd", "");
		drag(activity, -100);
		assertFalse("online config does not say show", adShown(activity));
	}
}
