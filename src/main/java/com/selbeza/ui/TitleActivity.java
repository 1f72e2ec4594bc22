/*
 * Base activity that looks up the shared title bar views by ID, sizes the bar through
 * MainActivity, and then hands control to the subclass's initTitleBar to configure them.
 * Subclasses must call createTitleView after setContentView, since the lookups need the layout to
 * be in place.
 */
package com.selbeza.ui;

import android.app.Activity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbeza.R;

public abstract class TitleActivity extends Activity {
	public RelativeLayout title_bar, title_center_layout, title_loading_view;
	public LinearLayout right_layout;
	public TextView title_center_txt;
	public RelativeLayout title_refresh_layout;
	public ImageView down_triangle_iv;
	public Button title_left_btn;
	public Button title_right_btn;

	public void createTitleView() {
		title_bar = (RelativeLayout) findViewById(R.id.title_bar);
		MainActivity.setTitleBarHeight(title_bar);
		title_center_txt = (TextView) findViewById(R.id.title_center_txt);
		down_triangle_iv = (ImageView) findViewById(R.id.down_triangle_iv);
		title_refresh_layout = (RelativeLayout) findViewById(R.id.title_refresh_layout);
		title_center_layout = (RelativeLayout) findViewById(R.id.title_center_layout);
		title_loading_view = (RelativeLayout) findViewById(R.id.title_loading_view);
		title_left_btn = (Button) findViewById(R.id.title_left_btn);
		right_layout = (LinearLayout) findViewById(R.id.right_layout);
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		// Called last, so subclasses can use every field set above.
		initTitleBar();
	}

	public abstract void initTitleBar();

	/**
	 * 设置title
	 */
	public void setTitle(String text) {
		// For String arguments, Java picks this String overload over Activity's
		// setTitle(CharSequence); it needs createTitleView to have run first.
		title_center_txt.setText(text);
	}
}
