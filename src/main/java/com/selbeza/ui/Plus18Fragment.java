/*
 * Shows the Plus18 feed in a pull-to-refresh list backed by a Plus18Adapter. On start, an empty
 * adapter is filled from the local database and scrolled to the last read position; if nothing is
 * stored, a server refresh runs behind a full-screen dialog. A pull-down or a tap on the title
 * refresh button replaces the list with the server's first page when that page holds any unseen
 * id. Reaching the last item requests the next page, using the last item's timestamp and page. The
 * lock flag allows one request at a time, each end method clears it, and results are written to
 * the database on new threads.
 */
package com.selbeza.ui;

import android.content.Intent;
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
import com.selbeza.data.Plus18Info;
import com.selbeza.data.Plus18Type;
import com.selbeza.db.DatabaseProvider;
import com.selbeza.util.AnimationUtil;
import com.selbeza.util.ParserUtil;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class Plus18Fragment extends TitleFragment {
	/**
	 * Created in initContentView; onStart reads its count, so the content view must be built
	 * first.
	 */
	private Plus18Adapter adapter;

	public CustomListView listView;

	private int mMotionY;
	/**
	 * deltaY is the vertical finger travel since the last press; a positive value means the finger
	 * moved down.
	 */
	private int deltaY;
	
	public RelativeLayout emptyLayout;
	public TextView emptyView;

	private RelativeLayout loaddialog;

	public TextView toast;

	private MainActivity mActivity;

	public static Plus18Fragment newInstance(MainActivity mActivity) {
		Plus18Fragment fragment = new Plus18Fragment();
		fragment.mActivity = mActivity;
		return fragment;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set again from the attached activity, so the field is filled even when the fragment was
		// not made through newInstance.
		mActivity = (MainActivity) getActivity();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (adapter.getCount() == 0) {
			loadDataFromLocal(currentKind);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		System.gc();
		Runtime.getRuntime().gc();
		super.onDestroy();
	}

	@Override
	public View createLayout(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.plus18_fragment, container, false);
	}

	@Override
	public void initTitleBar() {
		super.setTitle(mActivity.getString(R.string.my_title_3));
		down_triangle_iv.setVisibility(View.VISIBLE);
		title_refresh_layout.setVisibility(View.VISIBLE);
		title_refresh_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// false selects the title spinner and the pull header rather than the full-screen
				// dialog.
				startRefleshDataFromServer(false);
			}
		});
		title_center_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, TitlePopupActivity.class);
				intent.putExtra("kind", currentKind);
				// Request code 1; the current kind goes to the popup as the "kind" extra.
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	public void createContentView(View view) {
		listView = (CustomListView) view.findViewById(R.id.content);
		loaddialog = (RelativeLayout) view.findViewById(R.id.loaddialog);
		emptyView = (TextView) view.findViewById(R.id.empty);
		emptyLayout = (RelativeLayout) view.findViewById(R.id.empty_layout);
		initContentView(listView);
		createToast(view);
	}

	private void createToast(View view) {
		toast = (TextView) view.findViewById(R.id.f5_toast);
	}

	public void initContentView(final CustomListView listView) {
		adapter = new Plus18Adapter(this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int lastPosition = view.getLastVisiblePosition();
					// Saves the position only once scrolling stops, and skips position 0 and the
					// final row: with 20 rows, only positions 1 to 18 are stored.
					if (lastPosition > 0 && lastPosition < view.getCount() - 1) {
						Application.setLastReadPosition(currentKind, lastPosition);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		listView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int y = (int) event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mMotionY = y;
					deltaY = 0;
					break;
				case MotionEvent.ACTION_UP:
					// A downward drag hides the ad; an upward drag or a plain tap shows it.
					if (deltaY > 0) {
						mActivity.hideAd();
					} else {
						mActivity.showAd();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					deltaY = y - mMotionY;
					break;
				}
				// Returning false leaves the event to the list, so scrolling still works.
				return false;
			}
		});

		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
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

	// Plus18 Operate

	private String currentKind = Constants.plus18;

	/**
	 * Items are read from the database without a kind; kind selects only the image sizes and the
	 * saved read position.
	 */
	private void loadDataFromLocal(String kind) {
		startTitleLoading();

		List<Plus18Type> datas = DatabaseProvider.getInstance().findPlus18();

		if (datas != null && datas.size() != 0) {
			for (int i = 0; i < datas.size(); i++) {
				Plus18Type type = datas.get(i);
				adapter.addData(type);
			}
			adapter.addImageSizes(DatabaseProvider.getInstance().findImageByKind(kind));
			// Restores the position stored by the scroll listener for this kind.
			listView.getRefreshableView().setSelection(Application.getLastReadPosition(kind));
			AnimationUtil.toastAnimation(mActivity, toast, "上次您看到这里。");
			mActivity.hideAd();
		} else {
			startRefleshDataFromServer(true);
		}

		// On the server path this runs straight away, while the request is still running with only
		// the full-screen dialog showing.
		stopTitleLoading();
	}

	// 从服务器获取更多数据
	private boolean lock = false;

	/**
	 * Sends s as the last item's timestamp and page as its page plus one, so a last item on page 2
	 * asks for page 3. With no items it ends at once without a request.
	 */
	private void moreDataFromServer(final String kind) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		final Plus18Type lastType = adapter.getLastData();
		if (lastType != null) {
			params.put("s", String.valueOf(lastType.getTimestamp()));
			params.put("page", String.valueOf(lastType.getPage() + 1));
			fh.get(Constants.ip + kind, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String strMsg) {
					Plus18Info info = ParserUtil.parserPlus18(strMsg);
					if (info == null) {
						endMoreDataFromServer();
					} else {
						List<Plus18Type> datas = info.getData();
						if (datas == null) {
							endMoreDataFromServer();
						} else {
							for (int i = 0; i < datas.size(); i++) {
								Plus18Type type = datas.get(i);
								// New items get the same timestamp and the requested page, so the
								// next request continues from them.
								type.setTimestamp(lastType.getTimestamp());
								type.setPage(lastType.getPage() + 1);
								adapter.addData(type);
								datas.set(i, type);
							}
							adapter.notifyDataSetChanged();
							// Appends this page to the stored items without clearing the ones
							// already there.
							saveDatabase(kind, datas);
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
		} else {
			endMoreDataFromServer();
		}
	}

	private void startMoreDataFromServer() {
		if (!lock) {
			if (!Constants.collection.equals(currentKind)) {
				// Collection kind never loads from the server. The lock is taken before the
				// request and is released only in endMoreDataFromServer.
				lock = true;
				startTitleLoading();
				// Manual-only mode stops the user from pulling while a page loads; the end method
				// restores pull-from-start.
				listView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
				listView.setRefreshing();
				moreDataFromServer(currentKind);
			}
		}
	}

	private void endMoreDataFromServer() {
		lock = false;
		stopTitleLoading();
		listView.onRefreshComplete();
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mActivity.hideAd();
	}

	// 从服务器刷新数据
	private void refleshDataFromServer(final String kind) {
		FinalHttp fh = new FinalHttp();
		fh.get(Constants.ip + kind, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String strMsg) {
				Plus18Info info = ParserUtil.parserPlus18(strMsg);
				if (info == null) {
					endRefleshDataFromServer();
				} else {
					List<Plus18Type> datas = info.getData();
					if (datas == null) {
						endRefleshDataFromServer();
					} else {

						// 判断更新数量
						int count = adapter.getUpdateCount(datas);

						// When no id is new, the shown list stays as it is. Otherwise clearData
						// empties the items, ids and image size map, and this path adds no sizes
						// back.
						if (count != 0) {
							adapter.clearData();
							for (int i = 0; i < datas.size(); i++) {
								Plus18Type type = datas.get(i);
								type.setTimestamp(Long.valueOf(info.getTimestamp()));
								// Every item is stamped with the response timestamp and page 1,
								// which moreDataFromServer then continues from.
								type.setPage(1);
								adapter.addData(type);
								datas.set(i, type);
							}
							adapter.notifyDataSetInvalidated();
							// Replaces all stored items with this page on a background thread.
							updateDatabase(kind, datas);
							AnimationUtil.toastAnimation(mActivity, toast, "您更新了" + count + "条数据。");
						} else {
							AnimationUtil.toastAnimation(mActivity, toast, "暂时无更新。");
						}

						endRefleshDataFromServer();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				AnimationUtil.toastAnimation(mActivity, toast, "更新失败，网络是否连接？");
				endRefleshDataFromServer();
			}
		});
	}

	/**
	 * isFirst true is the first load and shows the full-screen dialog. false shows the title
	 * spinner and the pull header instead.
	 */
	private void startRefleshDataFromServer(boolean isFirst) {
		if (!lock) {
			if (!Constants.collection.equals(currentKind)) {
				lock = true;
				if (!isFirst) {
					startTitleLoading();
					listView.setRefreshing();
				} else {
					loaddialog.setVisibility(View.VISIBLE);
				}
				refleshDataFromServer(currentKind);
			}
		}
	}

	private void endRefleshDataFromServer() {
		lock = false;
		loaddialog.setVisibility(View.GONE);
		stopTitleLoading();
		listView.onRefreshComplete();
		// The empty layout appears only when the adapter holds nothing after the request, whether
		// it failed or not.
		if (adapter.getCount() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			emptyView.setText("请检查网络是否成功连接？");
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
		mActivity.hideAd();
	}

	private void saveDatabase(final String kind, final List<Plus18Type> list) {
		// The write runs off the UI thread; the list holds the same item objects that were handed
		// to the adapter.
		new Thread() {
			@Override
			public void run() {
				DatabaseProvider.getInstance().savePlus18s(list);
			}
		}.start();
	}

	private void updateDatabase(final String kind, final List<Plus18Type> list) {
		new Thread() {
			@Override
			public void run() {
				DatabaseProvider.getInstance().cleanPlus18();
				DatabaseProvider.getInstance().savePlus18s(list);
			}
		}.start();
	}

	/**
	 * Swaps the refresh button for the spinner; stopTitleLoading swaps them back.
	 */
	private void startTitleLoading() {
		title_refresh_layout.setVisibility(View.GONE);
		title_loading_view.setVisibility(View.VISIBLE);
	}

	private void stopTitleLoading() {
		title_refresh_layout.setVisibility(View.VISIBLE);
		title_loading_view.setVisibility(View.GONE);
	}

	public String getCurrentKind() {
		return currentKind;
	}
}
