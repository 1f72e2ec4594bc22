/*
 * Shows one image full screen in a WebView that loads a bundled HTML page. When the page finishes,
 * the activity calls the page's loadImage function with the image's cached local path, or the
 * "image" extra itself if there is none, plus the usable screen size in dp. The page calls back
 * through a JavaScript bridge named "android" to toggle the title bar. The right title button
 * saves the image on a background task and reports the outcome in a dialog, and the title bar's
 * visibility survives recreation through the saved instance state.
 */
package com.selbeza.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbeza.Application;
import com.selbeza.R;
import com.selbeza.util.FileUtil;

import java.io.File;

public class ReadImageActivity extends TitleActivity {
	private RelativeLayout loadingImage;
	private RelativeLayout loaddialog;
	private TextView dialog_txt;
	private WebView webView;
	private boolean titleBarState = true;
	private String image;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.readimage_activity);
		image=getIntent().getStringExtra("image");
		// Read before createTitleView, because initTitleBar, which it calls, applies titleBarState
		// to the title bar.
		if (savedInstanceState != null) {
			titleBarState = savedInstanceState.getBoolean("title_state");
		}
		createTitleView();
		createContent(image);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves what is actually on screen, since the bridge may have toggled the bar after it was
		// first set up.
		outState.putBoolean("title_state", title_bar.isShown());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initTitleBar() {
		title_center_txt.setText("查看图片");
		down_triangle_iv.setVisibility(View.GONE);
		title_refresh_layout.setVisibility(View.GONE);
		title_left_btn.setVisibility(View.VISIBLE);
		title_left_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		right_layout.setVisibility(View.VISIBLE);
		// The overlay and text used by this listener are looked up in createContent, which runs
		// after this method but before any click can arrive.
		title_right_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog_txt.setText("正在保存...");
				loaddialog.setVisibility(View.VISIBLE);
				new SaveImageTask().execute();
			}
		});

		if (titleBarState) {
			title_bar.setVisibility(View.VISIBLE);
		} else {
			title_bar.setVisibility(View.GONE);
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public void createContent(String url) {
		this.loadingImage = (RelativeLayout) findViewById(R.id.loadingImage);
		loadingImage.setVisibility(View.VISIBLE);
		loaddialog = (RelativeLayout) findViewById(R.id.loaddialog);
		dialog_txt = (TextView) findViewById(R.id.dialog_txt);
		webView = (WebView) findViewById(R.id.webview);
		webView.setFocusable(false);
		// JavaScript is needed because loadImage is run as a javascript: URL and the page calls
		// back through the bridge registered below.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.addJavascriptInterface(new WebAppInterface(), "android");
		webView.loadUrl("file:///android_asset/index.html");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		webView.destroy();
		webView = null;
	}

	public class WebAppInterface {
		public void holdTitleBar() {
			// WebView invokes bridge methods on a background thread, so the view changes are
			// posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (title_bar.isShown()) {
						Animation anim = AnimationUtils.loadAnimation(
								ReadImageActivity.this, R.anim.title_hide);
						title_bar.setAnimation(anim);
						anim.start();
						title_bar.setVisibility(View.GONE);
					} else {
						Animation anim = AnimationUtils.loadAnimation(
								ReadImageActivity.this, R.anim.title_show);
						title_bar.setAnimation(anim);
						anim.start();
						title_bar.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		public void resize() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Hides the loading overlay once progress passes 90, that is at any value from 91
			// through 100.
			if (newProgress > 90) {
				loadingImage.setVisibility(View.GONE);
			}

		}
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation is loaded in this same WebView instead of being handed to another
			// app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			String file=Application.getInstance().getImageLoader().getFileManager().getFilePath(image);
			// An empty path means there is no cached file, so the page gets the original image
			// string instead.
			if(TextUtils.isEmpty(file)){
				webView.loadUrl("javascript:loadImage(" + toJsString(image) + ",'"
						+ getWebViewWidth() + "','" + getWebViewHeight() + "')");
			}else{
				webView.loadUrl("javascript:loadImage(" + toJsString(file) + ",'"
						+ getWebViewWidth() + "','" + getWebViewHeight() + "')");
			}
		}
	}

	private static String toJsString(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == '.' || c == '/'
					|| c == ':' || c == '_' || c == '-') {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		sb.append("'");
		return sb.toString();
	}

	private int getWebViewWidth() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts pixels to dp; for example, 1080 px at density 3.0 gives 360.
		return (int) (dm.widthPixels / dm.density);
	}

	private int getWebViewHeight() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Subtracts 45 dp worth of pixels before converting; for example, 1920 px at density 3.0
		// gives 1920 - 135 = 1785 px, which becomes 595 dp.
		int originHeight = (int) Math.floor(dm.heightPixels - (45 * dm.density));
		return (int) (originHeight / dm.density);
	}

	private class SaveImageTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			File path = Application.getInstance().getImageLoader().getFileManager().getFile(image);
			return FileUtil.saveBitmapToFile(path, image);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Clears the saving overlay shown by the title button, then reports success or failure
			// in a dialog that can only be closed with its single button.
			loaddialog.setVisibility(View.GONE);
			String message="";
			if(result){
				message="已经成功保存，请在SD卡yaomeier目录下查看。";
			}else{
				message="保持失败，请重新保存。";
			}
			new AlertDialog.Builder(ReadImageActivity.this)
					.setTitle("提示")
					.setMessage(message)
					.setCancelable(false)
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							}).show();
		}
	}
}
