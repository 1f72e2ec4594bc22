/*
 * Checks the main screen's bottom tabs and the other activities under Robolectric. It covers the
 * title and page each tab brings up, and that a recreated MainActivity holds one page and can load
 * a picked feed kind again. It also covers the titles and first actions of the about, comment and
 * image screens, and how many rows the kind picker shows. MainActivity comes from startMain. The
 * other activities are built with Robolectric.buildActivity and an intent carrying the extras they
 * read.
 */
package com.selbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selbeza.ui.AboutActivity;
import com.selbeza.ui.MainActivity;
import com.selbeza.ui.ReadCommentActivity;
import com.selbeza.ui.ReadImageActivity;
import com.selbeza.ui.TitlePopupActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app starts from its manifest, each bottom tab shows its page and every screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestSupport {

	@Test
	public void eachTabShowsItsPage() throws Exception {
		MainActivity activity = startMain().get();
		assertTrue(Application.getInstance().getImageLoader() != null);
		assertEquals("最新", title(activity));
		// The first tab is active at start, so its highlight is visible.
		assertTrue(activity.findViewById(R.id.new_background).getVisibility() == View.VISIBLE);

		activity.findViewById(R.id.duanzi_layout).performClick();
		idle();
		// The duanzi tab keeps the same title; only its icon is marked selected.
		assertEquals("最新", title(activity));
		assertTrue(activity.findViewById(R.id.duanzi_img).isSelected());

		activity.findViewById(R.id.goods_layout).performClick();
		idle();
		assertEquals("收藏", title(activity));

		activity.findViewById(R.id.set_layout).performClick();
		idle();
		assertEquals("更多", title(activity));
		// All five row labels must appear among the strings found under the page container, in any
		// order.
		assertTrue(texts(activity.findViewById(R.id.page)).containsAll(
				Arrays.asList("清除缓存", "检查更新", "意见反馈", "给我们评分", "关于我们")));
		// One page at a time in the page container.
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.page)).getChildCount());
	}

	@Test
	public void aRecreatedMainScreenShowsOnePageAgain() throws Exception {
		// The controller is kept so the activity can be recreated like a rotation.
		ActivityController<MainActivity> controller = startMain();
		// Rotated on the more page, with the latest-image page kept aside.
		controller.get().findViewById(R.id.set_layout).performClick();
		idle();
		controller.recreate();
		final MainActivity again = controller.get();
		// The rebuilt screen starts on the latest-image feed again, whose three rows the test
		// waits for.
		waitFor("the latest images", () -> rowCount(again) == 3);
		assertEquals(1, ((ViewGroup) page(again)).getChildCount());
		again.findViewById(R.id.set_layout).performClick();
		idle();
		assertEquals("更多", title(again));
		// Rotated on the 18+ page, which comes back when picked again.
		again.findViewById(R.id.new_layout).performClick();
		// Picks entry 2 in the kind picker; two rows mean its feed was served.
		FeedTest.pickKind(again, 2);
		waitFor("the 18+ feed", () -> rowCount(again) == 2);
		controller.recreate();
		final MainActivity third = controller.get();
		waitFor("the latest images", () -> rowCount(third) == 3);
		// A second recreation must still leave exactly one page, with none stacked from before.
		assertEquals(1, ((ViewGroup) page(third)).getChildCount());
		FeedTest.pickKind(third, 2);
		waitFor("the 18+ feed", () -> rowCount(third) == 2);
	}

	@Test
	public void aboutOpensAndGoesBack() {
		// setup takes the activity through create, start and resume.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("关于我们", about.title_center_txt.getText().toString());
		about.title_left_btn.performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void commentAndImageScreensOpen() throws Exception {
		// The comment screen reads the post id from the id extra.
		Intent comments = new Intent().putExtra("id", "1001");
		ReadCommentActivity comment = Robolectric.buildActivity(ReadCommentActivity.class, comments).setup().get();
		assertEquals("查看评论", comment.title_center_txt.getText().toString());
		// Without an id there is nothing to ask for.
		Robolectric.buildActivity(ReadCommentActivity.class).setup();
		// Gives a background request 300 ms to reach the server, so the check that follows can
		// catch a request sent without an id.
		Thread.sleep(300);
		idle();
		assertFalse(server.getRequests().contains("/joke/api/comment?id="));

		Intent image = new Intent().putExtra("image", server.getAddress() + "/images/a.png");
		ReadImageActivity viewer = Robolectric.buildActivity(ReadImageActivity.class, image).setup().get();
		assertEquals("查看图片", viewer.title_center_txt.getText().toString());
		WebView webView = (WebView) viewer.findViewById(R.id.webview);
		// The viewer opens a bundled HTML page rather than loading the image address directly.
		assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
	}

	/**
	 * Builds the picker for one kind extra and returns the visibility of its three rows in order.
	 */
	private static List<Integer> popupRows(String kind) {
		TitlePopupActivity popup = Robolectric.buildActivity(TitlePopupActivity.class,
				new Intent().putExtra("kind", kind)).setup().get();
		return Arrays.asList(popup.findViewById(R.id.main_dialog_layout_view1).getVisibility(),
				popup.findViewById(R.id.main_dialog_layout_view2).getVisibility(),
				popup.findViewById(R.id.main_dialog_layout_view3).getVisibility());
	}

	@Test
	public void kindPickerHasThreeChoicesForImagesAndTwoForTexts() {
		assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.VISIBLE), popupRows(Constants.late_image));
		// The text kind hides the third row.
		assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE), popupRows(Constants.hot_text));
	}
}
