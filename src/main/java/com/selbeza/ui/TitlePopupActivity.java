/*
 * Popup that offers up to three choices for the kind passed in and returns the pick to the caller.
 * A click sends back the launching intent itself, with "prekind" and the chosen "index" added, as
 * a RESULT_OK result, then closes the popup. A touch that no view consumes closes it without
 * setting a result.
 */
package com.selbeza.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selbeza.Constants;
import com.selbeza.R;

public class TitlePopupActivity extends Activity {
	private LinearLayout layout1,layout2,layout3;
	private RelativeLayout title_popup;
	private String prekind;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_popup_activity);
		prekind = getIntent().getStringExtra("kind");
		title_popup=(RelativeLayout) findViewById(R.id.title_popup);
		MainActivity.setTitlePopupTop(title_popup);
		layout1 = (LinearLayout) findViewById(R.id.main_dialog_layout_view1);
		layout2 = (LinearLayout) findViewById(R.id.main_dialog_layout_view2);
		layout3 = (LinearLayout) findViewById(R.id.main_dialog_layout_view3);
		// The caller must pass a "kind" extra, or this equals call has nothing to act on. For the
		// text kinds the third choice is hidden, so only 0 or 1 can come back.
		if(prekind.equals(Constants.late_text)||prekind.equals(Constants.hot_text)){
			layout3.setVisibility(View.GONE);
		}
		layout1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reuses the incoming intent, so the result also carries every extra the caller
				// sent.
				Intent intent=getIntent();
				intent.putExtra("prekind", prekind);
				intent.putExtra("index", 0);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		layout2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=getIntent();
				intent.putExtra("prekind", prekind);
				intent.putExtra("index", 1);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		layout3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=getIntent();
				intent.putExtra("prekind", prekind);
				intent.putExtra("index", 2);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * Receives only touches that the views leave unhandled, such as those outside the three
	 * choices, and closes on the first one, so the caller gets RESULT_CANCELED.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
