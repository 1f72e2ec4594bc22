/*
 * Shows the More page, whose rows clear the image cache, check for updates, open feedback, rate
 * the app and open the about screen. It reads and clears the public newUpdate, newFeekback and
 * isToast fields on MainActivity, so the notices shown in onStart mirror what the activity's
 * callbacks recorded. Clearing the cache asks for confirmation, shows an inline busy panel, and
 * does the file and database work in a background task.
 */
package com.selbeza.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.selbeza.Application;
import com.selbeza.R;
import com.selbeza.db.DatabaseProvider;
import com.selbeza.util.GradeUtil;
import com.selbeza.util.ToastUtil;

public class MoreFragment extends TitleFragment {

	private RelativeLayout cache_layout;
	private RelativeLayout update_layout;
	private RelativeLayout feedback_layout;
	private RelativeLayout good_layout;
	private RelativeLayout about_layout;
	private RelativeLayout loaddialog;
	private TextView dialog_txt;
	private MainActivity mActivity;
	private ImageView update_notice;
	private ImageView feedback_notice;
	private TextView cache_size; // 缓存大小

	/**
	 * The activity is held directly instead of through arguments, and taken again in onCreate for
	 * a fragment that the system recreates. Every flag access below depends on this reference.
	 */
	public static MoreFragment newInstance(MainActivity activity) {
		MoreFragment fragment = new MoreFragment();
		fragment.mActivity = activity;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (MainActivity) getActivity();
	}

	@Override
	public View createLayout(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.more_fragment, container, false);
	}

	/**
	 * Fills title widgets owned by TitleFragment; this page shows only its title, with no dropdown
	 * triangle and no refresh control.
	 */
	@Override
	public void initTitleBar() {
		title_center_txt.setText("更多");
		down_triangle_iv.setVisibility(View.GONE);
		title_refresh_layout.setVisibility(View.GONE);
	}

	@Override
	public void createContentView(View layout) {
		loaddialog = (RelativeLayout) layout.findViewById(R.id.loaddialog);
		dialog_txt = (TextView) layout.findViewById(R.id.dialog_txt);
		cache_layout = (RelativeLayout) layout.findViewById(R.id.cache_layout);
		cache_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearDiskCache();
			}
		});
		update_layout = (RelativeLayout) layout.findViewById(R.id.update_layout);
		update_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateSoft();
			}
		});
		feedback_layout = (RelativeLayout) layout.findViewById(R.id.feedback_layout);
		feedback_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				feedback();
			}
		});
		good_layout = (RelativeLayout) layout.findViewById(R.id.good_layout);
		good_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				grade();
			}
		});
		about_layout = (RelativeLayout) layout.findViewById(R.id.about_layout);
		about_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				about();
			}
		});
		update_notice = (ImageView) layout.findViewById(R.id.update_notice);
		feedback_notice = (ImageView) layout.findViewById(R.id.feedback_notice);
		cache_size = (TextView) layout.findViewById(R.id.cache_size);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mActivity.newFeekback) {
			feedback_notice.setVisibility(View.VISIBLE);
		} else {
			feedback_notice.setVisibility(View.GONE);
		}
		if (mActivity.newUpdate) {
			update_notice.setVisibility(View.VISIBLE);
		} else {
			update_notice.setVisibility(View.GONE);
		}
		setCaheSize();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Nothing is cleared until the positive button is pressed; it shows the busy panel before
	 * starting the task, and the task hides the panel when done.
	 */
	private void clearDiskCache() {
		new AlertDialog.Builder(getActivity()).setTitle("提示")
				.setMessage("是否清除缓存？").setCancelable(false).setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog_txt.setText("处理中...");
								loaddialog.setVisibility(View.VISIBLE);
								new ClearCacheTask().execute();
							}

						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								loaddialog.setVisibility(View.GONE);
							}
						}).show();
	}

	/**
	 * doInBackground runs off the UI thread and touches no views, clearing both the image file
	 * cache and the image sizes stored in the database; onPostExecute then updates the views on
	 * the UI thread.
	 */
	private class ClearCacheTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			Application.getInstance().getImageLoader().getFileManager().clean();
			DatabaseProvider.getInstance().cleanAllImageSize();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Shows 0M directly instead of measuring the cache again.
			cache_size.setText("0M");
			ToastUtil.show("清除缓存成功");
			loaddialog.setVisibility(View.GONE);
		}
	}

	/**
	 * Appends M to the float size, so a size of 12.5 reads 12.5M.
	 */
	private void setCaheSize() {
		float size = Application.getInstance().getImageLoader().getFileManager().getCacheSize();
		cache_size.setText(size + "M");
	}

	/**
	 * isToast true makes MainActivity's update listener toast the outcome and skip the badge. The
	 * notice is cleared first, and the listener sets newUpdate again if an update exists.
	 */
	private void updateSoft() {
		mActivity.isToast = true;
		mActivity.newUpdate = false;
		update_notice.setVisibility(View.GONE);
		UmengUpdateAgent.forceUpdate(getActivity());
	}

	/**
	 * Clears the notice and the flag before opening the feedback screen. If startFeedbackActivity
	 * throws, the exception is caught and only another collection is requested.
	 */
	public void feedback() {
		System.gc();
		Runtime.getRuntime().gc();
		feedback_notice.setVisibility(View.GONE);
		mActivity.newFeekback = false;
		try {
			mActivity.agent.startFeedbackActivity();
		} catch (Exception e) {
			System.gc();
			Runtime.getRuntime().gc();
		}
	}

	public void grade() {
		Intent intent = GradeUtil.getIntent(getActivity());
		// If judge returns false, the intent from GradeUtil is started; if it returns true, a
		// toast is shown instead.
		if (!GradeUtil.judge(getActivity(), intent)) {
			startActivity(intent);
		} else {
			ToastUtil.show("找不到软件商店。");
		}
	}

	private void about() {
		Intent intent = new Intent(getActivity(), AboutActivity.class);
		startActivity(intent);
	}

}
