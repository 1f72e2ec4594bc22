/*
 * Drives MainActivity's feeds against the JokeServer stubs. It covers the first load, storage of
 * rows and image sizes, refresh by button and by pull, paging at the list's end, a failing server,
 * a restart that can read only storage, and the kind picker. The helpers seed stored rows, send
 * touch and scroll input by hand, and run the picker activity themselves, feeding its result back
 * to MainActivity.
 */
package com.selbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selbeza.data.CustomType;
import com.selbeza.data.Plus18Type;
import com.selbeza.db.DatabaseProvider;
import com.selbeza.ui.CustomListView;
import com.selbeza.ui.DisplayCallBack;
import com.selbeza.ui.MainActivity;
import com.selbeza.ui.TitlePopupActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The feeds load from the stand-in server, are stored, refresh, page, come back after a restart,
 * and the kind picker switches the page.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends AppTestSupport {

	static boolean sizeStored(String image) {
		// Sizes are stored on a worker thread after the image loads, so callers poll this. A row
		// with width 0 does not count.
		return DatabaseProvider.getInstance().findImageByKind(Constants.late_image).stream()
				.anyMatch(type -> type.getImage().equals(image) && type.getWidth() > 0);
	}

	static void storedRow(String kind, String id, long collectTime) {
		// Seeds one stored row of a kind with timestamp 1 and page 1. A non-zero collectTime marks
		// the row collected, as 5000 does in the pull test.
		CustomType type = new CustomType();
		type.setKind(kind);
		type.setId(id);
		type.setAuthor("旧作者");
		type.setContent("旧内容" + id);
		type.setImage("");
		type.setApprove("1");
		type.setDisapprove("0");
		type.setTimestamp(1);
		type.setPage(1);
		type.setCollectTime(collectTime);
		DatabaseProvider.getInstance().saveCustom(type);
	}

	/** A finger pulls the list down from its top and lets go. */
	static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 10, then makes 20 moves in 20 px steps from 30 to 410, and
		// lifts at 410. A pull this long starts the refresh in
		// pullRefreshReplacesStoredRowsButKeepsCollectedOnes.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 410; y += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 410, 0));
	}

	/** The list shows its last row and stops, as a reader scrolling to the end does. */
	static void showLastRow(MainActivity activity) {
		CustomListView listView = listView(activity);
		ListView list = listView.getRefreshableView();
		// A first visible position of 0 with every item visible puts the last visible index at
		// count - 1, the list's end. The idle scroll state that follows is what starts paging.
		listView.onScroll(list, 0, list.getCount(), list.getCount());
		listView.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Picks choice index in the kind picker that the page's title opens. */
	static void pickKind(MainActivity activity, int index) {
		// The title opens TitlePopupActivity for a result. Robolectric only records started
		// activities, so the popup is built by hand from that request.
		page(activity).findViewById(R.id.title_center_layout).performClick();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(TitlePopupActivity.class.getName(), request.getComponent().getClassName());
		TitlePopupActivity popup = Robolectric.buildActivity(TitlePopupActivity.class, request).setup().get();
		// Index 0, 1 and 2 pick the first, second and third choice. The tests use 1 for the hot
		// feed and 2 for 18+.
		int[] choices = {R.id.main_dialog_layout_view1, R.id.main_dialog_layout_view2, R.id.main_dialog_layout_view3};
		popup.findViewById(choices[index]).performClick();
		// Hands the popup's result back as onActivityResult would receive it, and idle lets the
		// page switch run.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(popup).getResultIntent());
		idle();
	}

	@Test
	public void imageFeedShowsRowsAndStoresThemWithTheirImageSizes() throws Exception {
		MainActivity activity = startLoaded(3);
		// The first load reports all three rows as new.
		assertEquals("您更新了3条数据。", toast(activity));
		assertTrue(server.getRequests().contains("/joke/late-image.php"));
		final String firstImage = server.getAddress() + "/images/a.png";
		// Storage and image sizing finish on worker threads after the rows show, so the test waits
		// for them separately.
		waitFor("rows and the first image's size stored", () -> stored(Constants.late_image) == 3 && sizeStored(firstImage));

		View first = row(activity, 0);
		assertEquals("阿明", text(first, R.id.writerName));
		assertEquals("2026-12-01 10:00:00", text(first, R.id.addtime));
		assertEquals("2", text(first, R.id.commentCount));
		assertEquals("猫咪第一次见到雪。", text(first, R.id.content));
		assertNotNull(((ImageView) first.findViewById(R.id.writerProfile)).getDrawable());
		// The image frame takes the recorded 240 by 160 size.
		FrameLayout.LayoutParams size = (FrameLayout.LayoutParams) first.findViewById(R.id.img_layout).getLayoutParams();
		assertEquals(240, size.width);
		assertEquals(160, size.height);
		assertEquals(View.GONE, first.findViewById(R.id.play).getVisibility());
		// The gif gets a play button.
		assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.play).getVisibility());
	}

	@Test
	public void textTabShowsTheTextFeed() throws Exception {
		final MainActivity activity = startLoaded(3);
		activity.findViewById(R.id.duanzi_layout).performClick();
		// Switching to the text tab loads the text kind, which has two rows.
		waitFor("the text feed", () -> rowCount(activity) == 2);
		View first = row(activity, 0);
		assertTrue(text(first, R.id.content).startsWith("老师问"));
		// Text rows hide the image area entirely.
		assertEquals(View.GONE, first.findViewById(R.id.image_layout).getVisibility());
		waitFor("text rows stored", () -> stored(Constants.late_text) == 2);
	}

	@Test
	public void plus18FeedShowsSeveralImagesAndStoresThem() throws Exception {
		final MainActivity activity = startLoaded(3);
		pickKind(activity, 2);
		assertEquals("18+", title(activity));
		waitFor("the 18+ feed", () -> rowCount(activity) == 2);
		View first = row(activity, 0);
		assertEquals("海边的一天", text(first, R.id.title_text));
		assertEquals("2026-12-01 08:00:00", text(first, R.id.addtime));
		// The layout holds one child view per image of the item.
		assertEquals(2, ((LinearLayout) first.findViewById(R.id.image)).getChildCount());
		waitFor("18+ items and their images stored", () -> {
			List<Plus18Type> items = DatabaseProvider.getInstance().findPlus18();
			// The first stored item comes back with its two images, which live in the
			// Plus18ImageType table.
			return items != null && items.size() == 2 && items.get(0).getImage().size() == 2;
		});
	}

	@Test
	public void refreshWithoutNewIdsKeepsTheList() throws Exception {
		MainActivity activity = startLoaded(3);
		page(activity).findViewById(R.id.title_refresh_layout).performClick();
		// The server sends the same ids as the shown rows, so the toast reports no update and the
		// list stays at 3.
		waitFor("the answer", () -> "暂时无更新。".equals(toast(activity)));
		assertEquals(3, rowCount(activity));
	}

	@Test
	public void pullRefreshReplacesStoredRowsButKeepsCollectedOnes() throws Exception {
		// 999 is a plain row and 998 is collected at time 5000. With stored rows present, the
		// first start shows them along with the last-read toast.
		storedRow(Constants.late_image, "999", 0);
		storedRow(Constants.late_image, "998", 5000);
		final MainActivity activity = startLoaded(2);
		assertEquals("上次您看到这里。", toast(activity));

		pullDown(listView(activity));
		waitFor("the refreshed page", () -> "您更新了3条数据。".equals(toast(activity)));
		assertEquals(3, rowCount(activity));
		assertEquals("1001", ((CustomType) rows(activity).getItem(0)).getId());
		// 3 fresh rows plus the collected 998 make 4: the uncollected 999 is dropped and the
		// collected one is kept.
		waitFor("the kind's rows replaced", () -> stored(Constants.late_image) == 4);
		List<CustomType> kept = DatabaseProvider.getInstance().findCustomByKind(Constants.collection);
		assertEquals(1, kept.size());
		assertEquals("998", kept.get(0).getId());
	}

	@Test
	public void failedFirstLoadShowsTheLoaderThenTheFailureAndTheEmptyLayoutAndARefreshStillRuns() throws Exception {
		// The socket is on loopback with a backlog of 1 and never accepts. The request connects
		// but gets no answer, so the loader stays up until the socket closes.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Constants.ip = "http://127.0.0.1:" + silent.getLocalPort();
		final MainActivity activity = startMain().get();
		assertEquals(View.VISIBLE, page(activity).findViewById(R.id.loaddialog).getVisibility());
		// Closing the socket makes the pending request fail, and later requests to that port fail
		// as well.
		silent.close();
		waitFor("the failure", () -> "更新失败,网络是否连接？".equals(toast(activity)));
		assertEquals(View.GONE, page(activity).findViewById(R.id.loaddialog).getVisibility());
		assertEquals(View.VISIBLE, page(activity).findViewById(R.id.empty_layout).getVisibility());

		// Reaching the end of the empty list pages nothing, and a refresh still runs afterwards.
		String failing = Constants.ip;
		// With the list empty, this must not start a page request. Pointing back at the server
		// afterwards lets the refresh succeed.
		showLastRow(activity);
		Constants.ip = server.getAddress();
		page(activity).findViewById(R.id.title_refresh_layout).performClick();
		waitFor("the refreshed page", () -> rowCount(activity) == 3);
		// The same on the 18+ page.
		Constants.ip = failing;
		pickKind(activity, 2);
		waitFor("the 18+ failure", () -> "更新失败，网络是否连接？".equals(toast(activity)));
		showLastRow(activity);
		Constants.ip = server.getAddress();
		page(activity).findViewById(R.id.title_refresh_layout).performClick();
		waitFor("the refreshed 18+ page", () -> rowCount(activity) == 2);
	}

	@Test
	public void lastRowVisibleAppendsAndStoresTheNextPage() throws Exception {
		final MainActivity activity = startLoaded(3);
		waitFor("the first page stored", () -> stored(Constants.late_image) == 3);
		// The last row's timestamp becomes the s= value of the next page request. With timestamp
		// 1700, for example, the path is /joke/late-image.php?s=1700&page=2.
		long timestamp = ((CustomType) rows(activity).getItem(2)).getTimestamp();
		showLastRow(activity);
		waitFor("the second page", () -> rowCount(activity) == 5);
		assertTrue(server.getRequests().contains("/joke/late-image.php?s=" + timestamp + "&page=2"));
		CustomType appended = (CustomType) rows(activity).getItem(4);
		// The two appended rows carry page 2 and the timestamp they were requested with, so 3 + 2
		// = 5 rows are shown and stored.
		assertEquals("1005", appended.getId());
		assertEquals(2, appended.getPage());
		assertEquals(timestamp, appended.getTimestamp());
		waitFor("the second page stored", () -> stored(Constants.late_image) == 5);
	}

	@Test
	public void restartShowsStoredRowsAtTheLastReadPositionWithoutTheServer() throws Exception {
		ActivityController<MainActivity> controller = startMain();
		final MainActivity first = controller.get();
		final String firstImage = server.getAddress() + "/images/a.png";
		waitFor("the first page and its first image's size stored", () -> rowCount(first) == 3
				&& stored(Constants.late_image) == 3 && sizeStored(firstImage));
		CustomListView listView = listView(first);
		ListView list = listView.getRefreshableView();
		// setSelection takes effect only on layout. The idle scroll state is what records the
		// first visible row as the last-read position.
		list.setSelection(2);
		list.layout(0, 0, list.getWidth(), list.getHeight());
		listView.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		int lastRead = Application.getLastReadPosition(Constants.late_image);
		assertTrue(lastRead > 0);
		// After the teardown and the server stop, storage and the saved position are the only
		// sources left for the next start.
		controller.pause().stop().destroy();
		server.stop();
		// A restarted process has only what was stored.
		DisplayCallBack.imageSizeMap.clear();

		final MainActivity again = startMain().get();
		// The rows are there right after start with no wait, because they come from storage.
		assertEquals(3, rowCount(again));
		assertEquals("上次您看到这里。", toast(again));
		ListView shown = listView(again).getRefreshableView();
		assertEquals(lastRead, shown.getFirstVisiblePosition());
		// With the in-memory map cleared, this size can come only from the ImageType table.
		FrameLayout.LayoutParams size = (FrameLayout.LayoutParams) row(again, 0).findViewById(R.id.img_layout).getLayoutParams();
		assertEquals(240, size.width);
		assertEquals(160, size.height);
	}

	@Test
	public void kindPickerSwitchesThePageAndTheTabRemembersIt() throws Exception {
		final MainActivity activity = startLoaded(3);
		pickKind(activity, 1);
		assertEquals("最热", title(activity));
		waitFor("the hot feed", () -> rowCount(activity) == 2);
		assertEquals("大刘", text(row(activity, 0), R.id.writerName));

		// Leaving for the text tab and coming back still shows the picked kind.
		activity.findViewById(R.id.duanzi_layout).performClick();
		idle();
		activity.findViewById(R.id.new_layout).performClick();
		idle();
		assertEquals("最热", title(activity));
	}
}
