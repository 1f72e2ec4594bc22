/*
 * Shows a scrollable list of posts for one kind, taken from the fragment arguments. On start it
 * fills the list from the local database, or asks the server when the database has nothing.
 * Pulling down or tapping the title refresh button replaces the list when the server has new ids,
 * and reaching the last item appends the next page. One lock flag keeps to one server request at a
 * time: the start methods set it, show loading indicators and send the request, and every callback
 * branch calls an end method that clears the flag and restores the indicators. The collection kind
 * only reads locally and never contacts the server.
 */
package com.selbeza.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selbeza.Application;
import com.selbeza.Constants;
import com.selbeza.R;
import com.selbeza.data.CustomInfo;
import com.selbeza.data.CustomType;
import com.selbeza.db.DatabaseProvider;
import com.selbeza.util.AnimationUtil;
import com.selbeza.util.ParserUtil;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class CustomFragment extends TitleFragment {

	/**
	 * Action that MyReceiver filters on; such a broadcast carries the item as a serializable
	 * "type" extra.
	 */
	public String collect_action = "collect_action";
	public MainActivity mActivity;
	private String currentKind;
	private CustomAdapter adapter;
	public CustomListView listView;
	private RelativeLayout loaddialog;
	public RelativeLayout emptyLayout;
	public TextView toast;
	/**
	 * mMotionY is the Y of the last ACTION_DOWN in the list, and deltaY is read on ACTION_UP to
	 * choose whether the ad is shown.
	 */
	private int mMotionY, deltaY;
	private MyReceiver receiver;
	/**
	 * The kind also goes into the arguments, so a fragment that the system recreates keeps it;
	 * onCreate takes both again before the receiver is registered on the activity.
	 */
	public static CustomFragment newInstance(MainActivity mainActivity,
			String kind) {
		CustomFragment fragment = new CustomFragment();
		fragment.mActivity = mainActivity;
		fragment.currentKind = kind;
		Bundle args = new Bundle();
		args.putString("kind", kind);
		fragment.setArguments(args);
		return fragment;
	}

	public MainActivity getMainActivity() {
		return mActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException if the host activity is not a MainActivity.
		mActivity = (MainActivity) getActivity();
		currentKind = getArguments().getString("kind");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(collect_action);

		receiver = new MyReceiver();
		// Registered on the activity rather than the fragment, so onDestroy must unregister it
		// from the same activity. Only senders holding the app's signature permission reach it.
		mActivity.registerReceiver(receiver, intentFilter, "com.selbeza.permission.COLLECT", null);
	}

	@Override
	public void onStart() {
		super.onStart();
		// 如果没有数据，加载本地数据
		if (adapter.getCount() == 0) {
			loadDataFromLocal(currentKind);
		}
	}

	@Override
	public void onPause() {
		// Only the first-load overlay is hidden; lock is left set, so a pending request still
		// releases it through its own callback.
		loaddialog.setVisibility(View.GONE);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		System.gc();
		Runtime.getRuntime().gc();
		if (receiver != null) {
			mActivity.unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	@Override
	public View createLayout(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.custom_fragment, container, false);
	}

	@Override
	public void initTitleBar() {
		setTitleByKind(currentKind);
		// The collection kind gets no dropdown arrow, no refresh button and no title popup.
		if (!currentKind.equals(Constants.collection)) {
			down_triangle_iv.setVisibility(View.VISIBLE);
			// 显示刷新键
			title_refresh_layout.setVisibility(View.VISIBLE);
			title_refresh_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startRefleshDataFromServer(false);
				}
			});
			title_center_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent titleIntent = new Intent(CustomFragment.this
							.getActivity(), TitlePopupActivity.class);
					titleIntent.putExtra("kind", currentKind);
					// Request code 1 identifies this launch when the popup's result returns to the
					// fragment.
					startActivityForResult(titleIntent, 1);
				}
			});
		}
	}

	/**
	 * The image and text variants of a kind share one title; a kind outside these constants leaves
	 * the title unchanged.
	 */
	private void setTitleByKind(String kind) {
		if (kind.equals(Constants.late_image)
				|| kind.equals(Constants.late_text)) {
			super.setTitle(mActivity.getString(R.string.my_title_1));
		} else if (kind.equals(Constants.hot_image)
				|| kind.equals(Constants.hot_text)) {
			super.setTitle(mActivity.getString(R.string.my_title_2));
		} else if (kind.equals(Constants.plus18)) {
			super.setTitle(mActivity.getString(R.string.my_title_3));
		} else if (kind.equals(Constants.collection)) {
			super.setTitle(mActivity.getString(R.string.my_title_4));
		}
	}

	@Override
	public void createContentView(View rootView) {
		listView = (CustomListView) rootView.findViewById(R.id.content);
		loaddialog = (RelativeLayout) rootView.findViewById(R.id.loaddialog);
		emptyLayout = (RelativeLayout) rootView
				.findViewById(R.id.empty_layout);

		initContentView(listView);
		createToast(rootView);
	}

	private void createToast(View rootView) {
		toast = (TextView) rootView.findViewById(R.id.f5_toast);
	}

	// 初始化列表
	@SuppressWarnings("unchecked")
	public void initContentView(CustomListView listView) {
		// A new adapter starts empty, so recreating the view drops shown rows and onStart loads
		// them again.
		adapter = new CustomAdapter(this);
		listView.setAdapter(adapter);
		if (currentKind.equals(Constants.collection)) {
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int lastVisible = view.getLastVisiblePosition();
				// The position is saved only when scrolling stops with the last visible row
				// neither 0 nor the final row; with 20 rows, resting at 18 is saved and resting at
				// 19 is not.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastVisible > 0
						&& lastVisible < view.getCount() - 1) {
					Application.setLastReadPosition(currentKind, lastVisible);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		listView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// deltaY is measured from the down point; a gesture with no move leaves it 0.
				int evY = (int) event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					mMotionY = evY;
					deltaY = 0;

					break;
				case MotionEvent.ACTION_MOVE:

					deltaY = evY - mMotionY;

					break;
				case MotionEvent.ACTION_UP:
					if(!currentKind.equals(Constants.collection)){
						// A downward drag hides the ad, while an upward drag or a tap with no move
						// (deltaY 0) shows it.
						if(deltaY > 0){
							mActivity.hideAd();
						} else {
							mActivity.showAd();
						}
					}

				}
				// Returning false leaves the event to the list, so scrolling and pulling still
				// work.
				return false;
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Fires each time the end is reached; startMoreDataFromServer ignores it while the
				// lock is held.
				startMoreDataFromServer();
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				startRefleshDataFromServer(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
	}

	// 从本地获取数据
	private void loadDataFromLocal(String kind) {
		// The database read runs on the calling thread, so onStart waits for it.
		startTitleLoading();
		List<CustomType> list = DatabaseProvider.getInstance()
				.findCustomByKind(kind);
		if (list == null || list.size() == 0) {
			// 如果本地数据为空，尝试从服务器请求
			if (!currentKind.equals(Constants.collection)) {
				// isFirst shows the full-screen loading overlay instead of the title spinner;
				// stopTitleLoading below runs right after the request is sent.
				startRefleshDataFromServer(true);
			} else {
				emptyLayout.setVisibility(View.VISIBLE);
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				CustomType type = list.get(i);
				adapter.addData(type);
			}
			// Restores stored image sizes keyed by image URL alongside the rows.
			adapter.addImageSizes(DatabaseProvider.getInstance()
					.findImageByKind(kind));
			// Returns to the position saved by the scroll listener.
			listView.getRefreshableView().setSelection(
					Application.getLastReadPosition(kind));
			if (!currentKind.equals(Constants.collection)) {
				AnimationUtil.toastAnimation(mActivity, toast, "上次您看到这里。");
			}
			mActivity.hideAd();
		}
		stopTitleLoading();
	}

	// 更多数据(从服务器请求)
	private void moreDataFromServer(final String kind) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// The next page is asked relative to the last row: a last row of page 2 sends page=3 with
		// its timestamp as s. With no rows the lock is released at once.
		final CustomType lastType = adapter.getLastData();
		if (lastType == null) {
			endMoreDataFromServer();
			return;
		}
		params.put("s", String.valueOf(lastType.getTimestamp()));
		params.put("page", String.valueOf(lastType.getPage() + 1));
		fh.get(Constants.ip + kind, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				CustomInfo info = ParserUtil.parserImage(t);

				if (info == null) {
					endMoreDataFromServer();
				} else {
					List<CustomType> list = info.getData();
					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							CustomType type = list.get(i);
							// New rows take the last row's timestamp and page, so the following
							// request moves on to the next page.
							type.setTimestamp(lastType.getTimestamp());
							type.setKind(kind);
							type.setPage(lastType.getPage() + 1);
							adapter.addData(type);
							list.set(i, type);
						}
						adapter.notifyDataSetChanged();
						// Only the new page is written; rows already stored stay as they are.
						saveDatabase(kind, list);
						endMoreDataFromServer();
					} else {
						endMoreDataFromServer();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				AnimationUtil.toastAnimation(mActivity, toast, "加载失败，网络是否连接？");
				endMoreDataFromServer();
			}
		});
	}

	private boolean lock = false;

	// 开始更多数据(从服务器请求)
	private void startMoreDataFromServer() {
		// The lock is shared with refresh, so a page request and a refresh never run together.
		if (!lock && !Constants.collection.equals(currentKind)) {
			lock = true;
			startTitleLoading();
			// MANUAL_REFRESH_ONLY lets setRefreshing show the indicator while the user cannot
			// pull; endMoreDataFromServer sets PULL_FROM_START again.
			listView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
			listView.setRefreshing();
			moreDataFromServer(currentKind);
		}
	}

	// 结束更多数据(从服务器请求)
	private void endMoreDataFromServer() {
		lock = false;
		stopTitleLoading();
		listView.onRefreshComplete();
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mActivity.hideAd();
	}

	// 刷新数据(从服务器请求)
	private void refleshDataFromServer(final String kind) {
		FinalHttp fh = new FinalHttp();
		// No s or page parameter is sent, so this asks for the newest items.
		fh.get(Constants.ip + kind, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				CustomInfo info = ParserUtil.parserImage(t);
				if (info == null) {
					endRefleshDataFromServer();
				} else {
					List<CustomType> list = info.getData();
					if (list == null) {
						endRefleshDataFromServer();
					} else {
						// Counts returned ids not already shown: with a, b, c shown and b, c, d, e
						// returned, count is 2. Any new id replaces the whole list with the server
						// list; zero leaves both list and database untouched.
						int count = adapter.getUpdateCount(list);
						if (count != 0) {
							adapter.clearData();
							for (int i = 0; i < list.size(); i++) {
								CustomType type = list.get(i);
								// Every row gets the response timestamp parsed as a long and page
								// 1, the starting point for later page requests.
								type.setTimestamp(Long.valueOf(info.getTimestamp()));
								type.setKind(kind);
								type.setPage(1);
								adapter.addData(type);
								list.set(i, type);
							}
							// Invalidated rather than changed because every row was replaced.
							adapter.notifyDataSetInvalidated();
							AnimationUtil.toastAnimation(mActivity, toast,
									"您更新了" + count + "条数据。");
							// The stored rows of this kind are replaced to match the new list.
							updateDatabase(kind, list);
						} else {
							AnimationUtil.toastAnimation(mActivity, toast,
									"暂时无更新。");
						}
						endRefleshDataFromServer();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				AnimationUtil.toastAnimation(mActivity, toast, "更新失败,网络是否连接？");
				endRefleshDataFromServer();
			}
		});
	}

	// 开始刷新数据(从服务器请求)
	private void startRefleshDataFromServer(boolean isFirst) {
		if (!lock && !Constants.collection.equals(currentKind)) {
			lock = true;
			// A user refresh shows the title spinner and the pull indicator; the first load uses
			// the overlay instead.
			if (!isFirst) {
				startTitleLoading();
				listView.setRefreshing();
			} else {
				// 第一次访问显示网络加载图
				loaddialog.setVisibility(View.VISIBLE);
			}
			refleshDataFromServer(currentKind);
		}
	}

	// 结束刷新数据(从服务器请求)
	private void endRefleshDataFromServer() {
		lock = false;
		loaddialog.setVisibility(View.GONE);
		stopTitleLoading();
		listView.onRefreshComplete();
		// Runs after success and failure alike, so an empty list after a failed request shows the
		// empty layout.
		if (adapter.getCount() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
		mActivity.hideAd();
	}

	// 保存本地数据库
	private void saveDatabase(final String kind, final List<CustomType> list) {
		// Writes off the UI thread; the list holds the same objects the adapter now shows.
		new Thread() {
			public void run() {
				DatabaseProvider.getInstance().saveCustoms(list);
			}
		}.start();
	}

	// 更新本地数据库
	private void updateDatabase(final String kind, final List<CustomType> list) {
		new Thread() {
			public void run() {
				// Deleting and saving on one thread keeps the old rows of this kind cleared before
				// the new ones are saved.
				DatabaseProvider.getInstance().cleanCustomByKind(kind);
				DatabaseProvider.getInstance().saveCustoms(list);
			}
		}.start();
	}

	private void startTitleLoading() {
		title_refresh_layout.setVisibility(View.GONE);
		title_loading_view.setVisibility(View.VISIBLE);
	}

	private void stopTitleLoading() {
		// The collection kind never shows the refresh button.
		if (!currentKind.equals(Constants.collection)) {
			title_refresh_layout.setVisibility(View.VISIBLE);
		}
		title_loading_view.setVisibility(View.GONE);
	}

	public String getCurrentKind() {
		return currentKind;
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(collect_action)) {
				CustomType type = (CustomType) intent
						.getSerializableExtra("type");
				if (type != null) {
					// The adapter receives the collected item; a broadcast with no "type" extra is
					// ignored.
					adapter.doCollection(type);
				}
			}
		}
	}
}
