/*
 * Exercises what a user does to one item: voting ding or cai, collecting and the collection tab,
 * the comment screen, the image viewer with its save button, the gif play button and forwarding.
 * Most tests start with the first image page loaded and stored, then click views inside rows
 * rendered by row(). Activities started from a row are built by hand from the recorded intent.
 */
package com.selbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.selbeza.data.CustomType;
import com.selbeza.db.DatabaseProvider;
import com.selbeza.ui.MainActivity;
import com.selbeza.ui.ReadCommentActivity;
import com.selbeza.ui.ReadImageActivity;
import com.selbeza.util.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Ding and cai, collect and the collection tab, comments, the image viewer and save, share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceBroadcasts.class)
public class ItemActionTest extends AppTestSupport {

	private static CustomType storedItem(String id) {
		// Reads the late_image rows back from storage and returns the one with this server id, or
		// null when none matches.
		List<CustomType> items = DatabaseProvider.getInstance().findCustomByKind(Constants.late_image);
		for (CustomType item : items) {
			if (item.getId().equals(id)) {
				return item;
			}
		}
		return null;
	}

	private static int starOf(View row) {
		// Returns the resource id the star's drawable was created from, which tells collect apart
		// from collect_not.
		return shadowOf(((ImageView) row.findViewById(R.id.collect_img)).getDrawable()).getCreatedFromResId();
	}

	private static void click(View row, int id) {
		row.findViewById(id).performClick();
		// idle runs whatever the click posted to the main looper before the test reads the views.
		idle();
	}

	private static MainActivity startStored() throws Exception {
		MainActivity activity = startLoaded(3);
		// Also waits for storage, since votes and collects change stored rows.
		waitFor("the first page stored", () -> stored(Constants.late_image) == 3);
		return activity;
	}

	@Test
	public void dingCountsOnceLocksBothSidesAndSurvivesRestart() throws Exception {
		ActivityController<MainActivity> controller = startMain();
		final MainActivity activity = controller.get();
		waitFor("the first page stored", () -> rowCount(activity) == 3 && stored(Constants.late_image) == 3);
		View row = row(activity, 0);
		row.findViewById(R.id.ding_layout).performClick();
		// The count and the animation change inside the click itself. Both buttons lock only after
		// idle.
		assertEquals("13", text(row, R.id.dingCount));
		assertEquals(View.VISIBLE, row.findViewById(R.id.ding_anim).getVisibility());
		idle();
		assertTrue(!row.findViewById(R.id.ding_layout).isEnabled() && !row.findViewById(R.id.cai_layout).isEnabled());
		// A second vote, on either side, changes nothing.
		click(row, R.id.cai_layout);
		click(row, R.id.ding_layout);
		assertEquals("13", text(row, R.id.dingCount));
		assertEquals("3", text(row, R.id.caiCount));
		CustomType stored = storedItem("1001");
		assertEquals("13", stored.getApprove());
		// Only the ding time is stamped. That alone is enough for both sides to come back locked
		// after the restart.
		assertTrue(stored.getDingTime() != 0 && stored.getCaiTime() == 0);

		controller.pause().stop().destroy();
		MainActivity again = startMain().get();
		View restored = row(again, 0);
		// The new activity reads the count and the lock state from storage.
		assertEquals("13", text(restored, R.id.dingCount));
		assertTrue(!restored.findViewById(R.id.ding_layout).isEnabled() && !restored.findViewById(R.id.cai_layout).isEnabled());
	}

	@Test
	public void caiCountsAndIsStored() throws Exception {
		MainActivity activity = startStored();
		View row = row(activity, 2);
		row.findViewById(R.id.cai_layout).performClick();
		// Row 2 is item 1003, and its cai count goes to 1 both on screen and in storage.
		assertEquals("1", text(row, R.id.caiCount));
		assertEquals(View.VISIBLE, row.findViewById(R.id.cai_anim).getVisibility());
		assertEquals("1", storedItem("1003").getDisapprove());
	}

	@Test
	public void collectionTabListsCollectedItemsNewestFirstAndUncollectRemovesThem() throws Exception {
		final MainActivity activity = startStored();
		click(row(activity, 0), R.id.col_layout);
		assertEquals(R.drawable.collect, starOf(row(activity, 0)));
		activity.findViewById(R.id.duanzi_layout).performClick();
		waitFor("the text feed stored", () -> rowCount(activity) == 2 && stored(Constants.late_text) == 2);
		// The 5 ms pause keeps the two collect times from being equal, so newest-first has only
		// one possible order.
		Thread.sleep(5);
		click(row(activity, 1), R.id.col_layout);

		// The collection tab lists 2002, which was collected last, above 1001.
		activity.findViewById(R.id.goods_layout).performClick();
		idle();
		assertEquals(2, rowCount(activity));
		assertEquals("2002", ((CustomType) rows(activity).getItem(0)).getId());
		assertEquals("1001", ((CustomType) rows(activity).getItem(1)).getId());

		// Uncollecting inside the collection tab drops the row at once. The empty layout shows
		// only when the last row goes.
		click(row(activity, 0), R.id.col_layout);
		assertEquals(1, rowCount(activity));
		assertEquals(View.GONE, page(activity).findViewById(R.id.empty_layout).getVisibility());
		click(row(activity, 0), R.id.col_layout);
		assertEquals(0, rowCount(activity));
		assertEquals(View.VISIBLE, page(activity).findViewById(R.id.empty_layout).getVisibility());
		assertTrue(DatabaseProvider.getInstance().findCustomByKind(Constants.collection).isEmpty());
	}

	@Test
	public void collectedItemSurvivesRestartAndUncollectInAFeedKeepsTheRow() throws Exception {
		ActivityController<MainActivity> controller = startMain();
		final MainActivity activity = controller.get();
		waitFor("the first page stored", () -> rowCount(activity) == 3 && stored(Constants.late_image) == 3);
		// Row 1 is item 1002.
		click(row(activity, 1), R.id.col_layout);
		controller.pause().stop().destroy();

		MainActivity again = startMain().get();
		// After the restart, the star is restored from the stored collect time.
		assertEquals(R.drawable.collect, starOf(row(again, 1)));
		click(row(again, 1), R.id.col_layout);
		// In a feed, an uncollected row stays. Only its star and its stored collect time go back
		// to not collected, which is 0.
		assertEquals(3, rowCount(again));
		assertEquals(R.drawable.collect_not, starOf(row(again, 1)));
		assertEquals(0, storedItem("1002").getCollectTime());
		// Collecting a stored item that comes without a collect time stamps it.
		DatabaseProvider.getInstance().collectCustom(storedItem("1002"));
		assertEquals("1002", DatabaseProvider.getInstance().findCustomByKind(Constants.collection).get(0).getId());
	}

	private ReadCommentActivity comments(MainActivity activity, int row) {
		// The comment button starts ReadCommentActivity, which is then built by hand from that
		// intent.
		click(row(activity, row), R.id.comment_layout);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(ReadCommentActivity.class, intent).setup().get();
	}

	@Test
	public void commentsListTheItemsCommentsWithFloors() throws Exception {
		MainActivity activity = startStored();
		final ReadCommentActivity comments = comments(activity, 0);
		final ListView list = (ListView) comments.findViewById(R.id.content);
		// Comments load off the main thread, so the test polls the adapter count.
		waitFor("the comments", () -> list.getAdapter().getCount() == 2);
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("老王", text(second, R.id.user_name));
		assertEquals("我家猫也这样。", text(second, R.id.cmtContent));
		// Floors are numbered from 1, so position 1 shows 2楼.
		assertEquals("2楼", text(second, R.id.floor));
		assertEquals(View.GONE, comments.findViewById(R.id.loaddialog).getVisibility());
	}

	@Test
	public void noCommentsOrNoServerShowTheEmptyLayout() throws Exception {
		MainActivity activity = startStored();
		// Row 1's item has no comments. Row 0's comments then fail because the server is stopped.
		// Both cases end on the empty layout.
		final ReadCommentActivity none = comments(activity, 1);
		waitFor("the empty layout", () -> none.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
		server.stop();
		final ReadCommentActivity failed = comments(activity, 0);
		waitFor("the empty layout", () -> failed.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void imageViewerShowsTheCachedImageTogglesTheTitleAndSaves() throws Exception {
		MainActivity activity = startStored();
		final String image = server.getAddress() + "/images/a.png";
		// This is the loader's cache file for the address. Saving copies from it, so it must exist
		// before the click.
		final File cached = Application.getInstance().getImageLoader().getFileManager().getFile(image);
		waitFor("the image cached", cached::exists);
		click(row(activity, 0), R.id.img_layout);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(image, intent.getStringExtra("image"));
		ReadImageActivity viewer = Robolectric.buildActivity(ReadImageActivity.class, intent).setup().get();

		WebView webView = (WebView) viewer.findViewById(R.id.webview);
		// Robolectric's WebView loads nothing, so the page's finish is called by hand. The viewer
		// then calls loadImage with the cached file's path.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/index.html");
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:loadImage('" + cached.getAbsolutePath() + "','"));
		InputStream page = viewer.getAssets().open("index.html");
		// Using \\A as the delimiter reads the whole asset as one token.
		String html = new Scanner(page, "UTF-8").useDelimiter("\\A").next();
		assertTrue(html.contains("function loadImage(src, width, height)") && html.contains("android.holdTitleBar()"));

		((ReadImageActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("android")).holdTitleBar();
		// Once holdTitleBar has been called through the bridge and idle has run, the title bar is
		// gone.
		idle();
		assertEquals(View.GONE, viewer.title_bar.getVisibility());

		// The right title button saves the image: the cached file is copied to the share path, and
		// a dialog reports success.
		viewer.title_right_btn.performClick();
		waitFor("the save dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("已经成功保存，请在SD卡yaomeier目录下查看。", shadowOf(dialog).getMessage().toString());
		assertTrue(FileUtil.getShareImage(image).exists());
	}

	@Test
	public void savingAnImageThatIsNotCachedFails() throws Exception {
		String image = server.getAddress() + "/images/none.png";
		ReadImageActivity viewer = Robolectric.buildActivity(ReadImageActivity.class,
				new Intent().putExtra("image", image)).setup().get();
		WebView webView = (WebView) viewer.findViewById(R.id.webview);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/index.html");
		// With nothing cached, loadImage gets the http address instead of a file path.
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:loadImage('http:"));
		viewer.title_right_btn.performClick();
		waitFor("the save dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// There is no cached file to copy, so the failure dialog shows.
		assertEquals("保持失败，请重新保存。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void playButtonOfAGifOpensTheViewer() throws Exception {
		MainActivity activity = startStored();
		// Row 1 is the gif, and its play button opens the viewer on c.gif.
		click(row(activity, 1), R.id.play);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReadImageActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getStringExtra("image").endsWith("/images/c.gif"));
	}

	@Test
	public void forwardSavesTheImageAndHandsTheTextToTheShareService() throws Exception {
		MainActivity activity = startStored();
		final String image = server.getAddress() + "/images/a.png";
		waitFor("the image cached", Application.getInstance().getImageLoader().getFileManager().getFile(image)::exists);
		// Forwarding first copies the cached image to the share path, then starts a chooser that
		// wraps an ACTION_SEND carrying the item's text.
		click(row(activity, 0), R.id.forward_layout);
		assertTrue(FileUtil.getShareImage(image).exists());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("猫咪第一次见到雪。", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
