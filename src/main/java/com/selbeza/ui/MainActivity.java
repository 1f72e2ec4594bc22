/*
 * Hosts one content area whose fragment is swapped by four bottom tabs, and wires in ads, online
 * parameters, feedback sync, update checks and social login callbacks. A tab click goes through
 * setCurrentTab, which highlights that tab and hands a page id to setCurrentPage. The image and
 * text tabs reopen the page last picked in their group, held in lastImageIndex and lastTextIndex.
 * A picker screen reports a new choice through onActivityResult, which setChooseFragment turns
 * into a page id. Update and feedback callbacks set public flags and the more_tips badge, which
 * MoreFragment reads and clears; every bar height follows three screen-width bands.
 */
package com.selbeza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.selbeza.Constants;
import com.selbeza.R;
import com.selbeza.util.ScreenUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity {

	/**
	 * Static, so it is shared by every instance of this activity; it stays true while a first back
	 * press waits for its confirming second press.
	 */
	private static Boolean isExit = false;
	private LinearLayout ad_layout;
	private FrameLayout page;
	private FrameLayout new_layout;
	private FrameLayout duanzi_layout;
	private FrameLayout goods_layout;
	private FrameLayout set_layout;
	private ImageView new_img;
	private ImageView duanzi_img;
	private ImageView goods_img;
	public ImageView more_img;
	private AdView adView;
	private RelativeLayout bottom;
	private ImageView new_background;
	private ImageView duanzi_background;
	private ImageView goods_background;
	public ImageView set_background;
	public ImageView more_tips;

	/**
	 * Page ids used by the adapter: 0 to 2 are the image-group pages, 3 and 4 the text-group
	 * pages, 5 the collection and 6 the More page.
	 */
	public static final int late_image_page_id = 0;
	public static final int hot_image_page_id = 1;
	public static final int plus18_page_id = 2;
	public static final int late_text_page_id = 3;
	public static final int hot_text_page_id = 4;
	public static final int collection_page_id = 5;
	public static final int more_page_id = 6;

	/**
	 * getItem maps a page id to a new fragment, and any id outside 0 to 6 falls back to the late
	 * image page.
	 */
	private CustomFragmentPagerAdapter mFragmentPagerAdapter = new CustomFragmentPagerAdapter(
			getSupportFragmentManager()) {

		@Override
		public Fragment getItem(int position) {
			TitleFragment fragment;
			switch (position) {
			case late_image_page_id:
				fragment = CustomFragment.newInstance(MainActivity.this,
						Constants.late_image);
				break;
			case hot_image_page_id:
				fragment = CustomFragment.newInstance(MainActivity.this,
						Constants.hot_image);
				break;
			case plus18_page_id:
				fragment = Plus18Fragment.newInstance(MainActivity.this);
				break;
			case late_text_page_id:
				fragment = CustomFragment.newInstance(MainActivity.this,
						Constants.late_text);
				break;
			case hot_text_page_id:
				fragment = CustomFragment.newInstance(MainActivity.this,
						Constants.hot_text);
				break;
			case collection_page_id:
				fragment = CustomFragment.newInstance(MainActivity.this,
						Constants.collection);
				break;
			case more_page_id:
				fragment = MoreFragment.newInstance(MainActivity.this);
				break;
			default:
				fragment = CustomFragment.newInstance(MainActivity.this,
						Constants.late_image);
				break;
			}
			return fragment;
		}

	};

	/**
	 * Sub-page reopened by tab 0; it starts at the late image page and changes only in
	 * setChooseFragment.
	 */
	private int lastImageIndex = late_image_page_id;
	/**
	 * Sub-page reopened by tab 1; it starts at the late text page and changes only in
	 * setChooseFragment.
	 */
	private int lastTextIndex = late_text_page_id;
	/**
	 * MoreFragment sets this before a manual update check so the update listener toasts the
	 * outcome; the listener sets it back to false after every result.
	 */
	public boolean isToast = false;
	/**
	 * Set by the update listener when an update exists; MoreFragment clears it when the user
	 * starts a check and shows its notice from it.
	 */
	public boolean newUpdate = false;
	/**
	 * Set when a feedback sync returns any reply; MoreFragment clears it when the feedback screen
	 * is opened.
	 */
	public boolean newFeekback = false;
	public FeedbackAgent agent;
	/**
	 * Turns true on the first received ad, and showAd reveals the ad row only after that.
	 */
	private boolean isReceiveAd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		setupTabs();
		setupPages();
		setCurrentTab(0);
		// Runs after setupTabs has looked up more_tips, which the feedback and update callbacks
		// make visible.
		initUmeng();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// adView is assigned in addAd during onCreate; the check keeps destroy from running on a
		// null reference.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Sizes the tab bar and ad row before wiring the four tabs; clicks on the new, duanzi, goods
	 * and set layouts select tabs 0, 1, 2 and 3.
	 */
	private void setupTabs() {
		bottom = (RelativeLayout) findViewById(R.id.bottom);
		setBottomHeight();
		ad_layout = (LinearLayout) findViewById(R.id.ad_layout);
		// Creates the ad view and starts loading it here; the row is made visible only later,
		// through showAd.
		addAd(ad_layout);
		setAdHeight();
		new_layout = (FrameLayout) findViewById(R.id.new_layout);
		new_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setCurrentTab(0);
			}
		});
		new_background = (ImageView) findViewById(R.id.new_background);
		new_img = (ImageView) findViewById(R.id.new_img);

		duanzi_layout = (FrameLayout) findViewById(R.id.duanzi_layout);
		duanzi_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setCurrentTab(1);
			}
		});
		duanzi_background = (ImageView) findViewById(R.id.duanzi_background);
		duanzi_img = (ImageView) findViewById(R.id.duanzi_img);

		goods_layout = (FrameLayout) findViewById(R.id.goods_layout);
		goods_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setCurrentTab(2);
			}
		});
		goods_background = (ImageView) findViewById(R.id.goods_background);
		goods_img = (ImageView) findViewById(R.id.goods_img);

		set_layout = (FrameLayout) findViewById(R.id.set_layout);
		set_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setCurrentTab(3);
				// Opening the More tab hides the badge; the More page itself clears its per-row
				// notices.
				more_tips.setVisibility(View.GONE);
			}
		});
		set_background = (ImageView) findViewById(R.id.set_background);
		more_img = (ImageView) findViewById(R.id.more_img);

		more_tips = (ImageView) findViewById(R.id.more_tips);
	}

	private void setupPages() {
		page = (FrameLayout) findViewById(R.id.page);
		setPageMarginBottom();
	}

	/**
	 * Swaps the tab bar for the ad row only when the online parameter isShowAd equals show and an
	 * ad has already arrived; otherwise nothing changes.
	 */
	public void showAd() {
		if (MobclickAgent.getConfigParams(this, "isShowAd").equals("show")) {
			if (isReceiveAd) {
				ad_layout.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Always brings the tab bar back, whether or not an ad was showing.
	 */
	public void hideAd() {
		ad_layout.setVisibility(View.GONE);
		bottom.setVisibility(View.VISIBLE);
	}

	/**
	 * Each case shows one tab's background, selects one icon and opens a page. Index 1 opens
	 * lastTextIndex, 2 the collection, 3 the More page, and any other value, 0 included, opens
	 * lastImageIndex. Example: after hot text was picked, tab 1 opens page 4.
	 */
	private void setCurrentTab(int index) {
		switch (index) {
		case 1:
			new_background.setVisibility(View.INVISIBLE);
			duanzi_background.setVisibility(View.VISIBLE);
			goods_background.setVisibility(View.INVISIBLE);
			set_background.setVisibility(View.INVISIBLE);

			new_img.setSelected(false);
			duanzi_img.setSelected(true);
			goods_img.setSelected(false);
			more_img.setSelected(false);

			setCurrentPage(lastTextIndex);
			break;
		case 2:
			new_background.setVisibility(View.INVISIBLE);
			duanzi_background.setVisibility(View.INVISIBLE);
			goods_background.setVisibility(View.VISIBLE);
			set_background.setVisibility(View.INVISIBLE);

			new_img.setSelected(false);
			duanzi_img.setSelected(false);
			goods_img.setSelected(true);
			more_img.setSelected(false);

			setCurrentPage(collection_page_id);
			break;
		case 3:
			new_background.setVisibility(View.INVISIBLE);
			duanzi_background.setVisibility(View.INVISIBLE);
			goods_background.setVisibility(View.INVISIBLE);
			set_background.setVisibility(View.VISIBLE);

			new_img.setSelected(false);
			duanzi_img.setSelected(false);
			goods_img.setSelected(false);
			more_img.setSelected(true);

			setCurrentPage(more_page_id);
			break;
		default:
			new_background.setVisibility(View.VISIBLE);
			duanzi_background.setVisibility(View.INVISIBLE);
			goods_background.setVisibility(View.INVISIBLE);
			set_background.setVisibility(View.INVISIBLE);

			new_img.setSelected(true);
			duanzi_img.setSelected(false);
			goods_img.setSelected(false);
			more_img.setSelected(false);

			setCurrentPage(lastImageIndex);
			break;
		}
	}

	/**
	 * Drives the pager adapter by hand with no ViewPager: instantiateItem gets or builds the
	 * fragment for the id inside page, setPrimaryItem makes it current and also receives both
	 * remembered sub-pages, and finishUpdate ends the update; the calls run in this order.
	 */
	private void setCurrentPage(int index) {
		Object object = mFragmentPagerAdapter.instantiateItem(page, index);
		mFragmentPagerAdapter.setPrimaryItem(page, index, object,
				lastImageIndex, lastTextIndex);
		mFragmentPagerAdapter.finishUpdate(page);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExit == false) {
				isExit = true; // 准备退出
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				// The flag clears 3000 ms after the first press. A second press inside that window
				// finishes the activity and ends the process. The timer's thread ends with its task.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false; // 取消退出
						timer.cancel();
					}
				}, 3000); // 3秒后重置退出标记

			} else {
				finish();
				System.exit(0);
			}
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null && data.hasExtra("prekind")) {
			String prekind = data.getStringExtra("prekind");
			int preIndex = getIndexByKind(prekind);
			int index = data.getIntExtra("index", 0);
			// Example: prekind hot_image gives preIndex 1, so choosing index 1 again returns here,
			// skipping both the page switch and umengSSO.
			if (preIndex == index) {
				return;
			}
			setChooseFragment(prekind, index);
		}
		umengSSO(requestCode, resultCode, data);
	}

	/**
	 * Chooses the group from the previous kind, then maps index to a page id and remembers it.
	 * Image-group indexes 0 to 2 map to ids 0 to 2, and text-group indexes 0 and 1 map to ids 3
	 * and 4. Other indexes, and kinds in neither group, change nothing.
	 */
	private void setChooseFragment(String prekind, int index) {
		if (prekind.equals(Constants.late_image)
				|| prekind.equals(Constants.hot_image)
				|| prekind.equals(Constants.plus18)) {
			switch (index) {
			case 0:
				lastImageIndex = late_image_page_id;
				setCurrentPage(late_image_page_id);
				break;
			case 1:
				lastImageIndex = hot_image_page_id;
				setCurrentPage(hot_image_page_id);
				break;
			case 2:
				lastImageIndex = plus18_page_id;
				setCurrentPage(plus18_page_id);
				break;
			}
		} else if (prekind.equals(Constants.late_text)
				|| prekind.equals(Constants.hot_text)) {
			switch (index) {
			case 0:
				lastTextIndex = late_text_page_id;
				setCurrentPage(late_text_page_id);
				break;
			case 1:
				lastTextIndex = hot_text_page_id;
				setCurrentPage(hot_text_page_id);
				break;
			}
		}
	}

	/**
	 * Late kinds give 0 and hot kinds give 1; any other kind, plus18 included, gives 2, which
	 * matches the picker's third entry.
	 */
	private int getIndexByKind(String kind) {
		int index;
		if (kind.equals(Constants.late_image) || kind.equals(Constants.late_text)) {
			index = 0;
		} else if (kind.equals(Constants.hot_image)
				|| kind.equals(Constants.hot_text)) {
			index = 1;
		} else {
			index = 2;
		}
		return index;
	}

	/**
	 * Starts three asynchronous jobs: fetching online parameters such as the one showAd reads,
	 * syncing the feedback conversation, and checking for an update. Their callbacks only record
	 * results in the public flags and the more_tips badge.
	 */
	private void initUmeng() {
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {

			@Override
			public void onDataReceived(JSONObject arg0) {
				System.out.println("....." + arg0);
			}
		});
		agent = new FeedbackAgent(this);
		agent.getDefaultConversation().sync(new Conversation.SyncListener() {

			@Override
			public void onSendUserReply(List<Reply> list) {
				// Any non-empty list, whether of sent replies or received ones, counts as new
				// feedback and shows the badge.
				if (list != null && list.size() > 0) {
					more_tips.setVisibility(View.VISIBLE);
					newFeekback = true;
				}
			}

			@Override
			public void onReceiveDevReply(List<DevReply> list) {
				if (list != null && list.size() > 0) {
					more_tips.setVisibility(View.VISIBLE);
					newFeekback = true;
				}
			}
		});

		// The listener handles status codes 0 to 3; any other code only resets isToast.
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(MainActivity.this, updateInfo);
					// newUpdate is set either way, but the badge is shown only when the check was
					// not started from the More page, that is when isToast is false.
					if (!isToast) {
						more_tips.setVisibility(View.VISIBLE);
						newUpdate = true;
					} else {
						newUpdate = true;
					}
					break;
				case 1: // has no update
					if (isToast) {
						Toast.makeText(MainActivity.this, "没有更新", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case 2: // none wifi
					if (isToast) {
						Toast.makeText(MainActivity.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
					}
					break;
				case 3: // time out
					if (isToast) {
						Toast.makeText(MainActivity.this, "超时", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				}
				// Reset after every status so the next automatic check stays silent.
				isToast = false;
			}
		});
	}

	/**
	 * Passes the result to the SSO handler registered for this request code; a code with no
	 * handler is ignored.
	 */
	private void umengSSO(int requestCode, int resultCode, Intent data) {
		UMSocialService mController = getUMSocialService();
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Fetches the shared social service for the com.umeng.share descriptor, then registers the two
	 * chat platforms and three SSO handlers on it at every call before returning it.
	 */
	public UMSocialService getUMSocialService() {
		UMSocialService mController = UMServiceFactory.getUMSocialService(
				"com.umeng.share", RequestType.SOCIAL);
		String appID = "YOUR_WECHAT_APP_ID";
		String contentUrl = "http://www.jokeapp.example";
		// 添加微信平台
		mController.getConfig().supportWXPlatform(this, appID, contentUrl);
		// 支持微信朋友圈
		mController.getConfig().supportWXCirclePlatform(this, appID, contentUrl);
		// 添加QQ、QZone平台
		mController.getConfig().setSsoHandler(new QZoneSsoHandler(this));
		// 设置新浪SSO handler
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 腾讯微博
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());

		return mController;
	}

	/**
	 * Chooses the ad size from the screen width: below 468 the standard banner, 468 to 727 the IAB
	 * banner, 728 and up the leaderboard. The three bands cover every int, so adView is always set
	 * before addView; for example, a width of 600 gives the IAB banner. Only onReceiveAd acts, by
	 * setting isReceiveAd.
	 */
	public void addAd(LinearLayout layout) {
		int width = ScreenUtil.getScreenWidth();
		if (width < 468) {
			adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_AD_UNIT_ID");
		} else if (width >= 468 && width < 728) {
			adView = new AdView(this, AdSize.IAB_BANNER, "YOUR_ADMOB_AD_UNIT_ID");
		} else if (width >= 728) {
			adView = new AdView(this, AdSize.IAB_LEADERBOARD, "YOUR_ADMOB_AD_UNIT_ID");
		}
		layout.addView(adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {

			@Override
			public void onReceiveAd(Ad arg0) {
				isReceiveAd = true;
			}

			@Override
			public void onPresentScreen(Ad arg0) {

			}

			@Override
			public void onLeaveApplication(Ad arg0) {

			}

			@Override
			public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {

			}

			@Override
			public void onDismissScreen(Ad arg0) {

			}
		});
	}

	/**
	 * Uses the same bands and values as setBottomHeight and setAdHeight (50, 60 or 90, passed
	 * through getMetricsHeight), so the margin equals the height of whichever row is shown.
	 */
	private void setPageMarginBottom() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) page.getLayoutParams();
		int width = ScreenUtil.getScreenWidth();
		if (width < 468) {
			params.bottomMargin = ScreenUtil.getMetricsHeight(50);
		} else if (width >= 468 && width < 728) {
			params.bottomMargin = ScreenUtil.getMetricsHeight(60);
		} else if (width >= 728) {
			params.bottomMargin = ScreenUtil.getMetricsHeight(90);
		}
		page.setLayoutParams(params);
	}

	/**
	 * Same width bands as addAd, so the tab bar is as tall as the ad chosen for that width.
	 */
	private void setBottomHeight() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
		int width = ScreenUtil.getScreenWidth();
		if (width < 468) {
			params.height = ScreenUtil.getMetricsHeight(50);
		} else if (width >= 468 && width < 728) {
			params.height = ScreenUtil.getMetricsHeight(60);
		} else if (width >= 728) {
			params.height = ScreenUtil.getMetricsHeight(90);
		}
		bottom.setLayoutParams(params);
	}

	/**
	 * Matches the ad row to the ad size addAd picked for the same width band.
	 */
	private void setAdHeight() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ad_layout.getLayoutParams();
		int width = ScreenUtil.getScreenWidth();
		if (width < 468) {
			params.height = ScreenUtil.getMetricsHeight(50);
		} else if (width >= 468 && width < 728) {
			params.height = ScreenUtil.getMetricsHeight(60);
		} else if (width >= 728) {
			params.height = ScreenUtil.getMetricsHeight(90);
		}
		ad_layout.setLayoutParams(params);
	}

	/**
	 * Static, so other screens can size their title bars: 45, 55 or 80 by width band, each passed
	 * through getMetricsHeight.
	 */
	public static void setTitleBarHeight(RelativeLayout title_bar) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title_bar.getLayoutParams();
		int width = ScreenUtil.getScreenWidth();
		if (width < 468) {
			params.height = ScreenUtil.getMetricsHeight(45);
		} else if (width >= 468 && width < 728) {
			params.height = ScreenUtil.getMetricsHeight(55);
		} else if (width >= 728) {
			params.height = ScreenUtil.getMetricsHeight(80);
		}
		title_bar.setLayoutParams(params);
	}

	/**
	 * Uses the title bar's values as a top margin, so the popup's offset equals the height
	 * setTitleBarHeight gives for the same width.
	 */
	public static void setTitlePopupTop(RelativeLayout title_popup) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title_popup.getLayoutParams();
		int width = ScreenUtil.getScreenWidth();
		if (width < 468) {
			params.topMargin = ScreenUtil.getMetricsHeight(45);
		} else if (width >= 468 && width < 728) {
			params.topMargin = ScreenUtil.getMetricsHeight(55);
		} else if (width >= 728) {
			params.topMargin = ScreenUtil.getMetricsHeight(80);
		}
		title_popup.setLayoutParams(params);
	}

}
