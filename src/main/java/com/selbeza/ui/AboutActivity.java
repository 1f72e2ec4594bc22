/*
 * Shows the "About us" screen. onCreate sets the about_activity layout and then builds the title
 * bar and content. initTitleBar hides the drop-down icon and the refresh control, leaving a back
 * button that closes the activity.
 */
package com.selbeza.ui;

import android.os.Bundle;
import android.view.View;

import com.selbeza.R;

/**
 * 这个类用来显示"关于我们"窗口
 */
public class AboutActivity extends TitleActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about_activity);
		
		createTitleView();
	
		createContent();
		
	}

	@Override
	public void initTitleBar() {
		//设置标题
		title_center_txt.setText("关于我们");
		//隐藏下拉图标
		down_triangle_iv.setVisibility(View.GONE);
		//隐藏刷新按钮
		title_refresh_layout.setVisibility(View.GONE);
		//显示返回按钮
		title_left_btn.setVisibility(View.VISIBLE);
		//设置返回按钮监听
		title_left_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing the activity returns to whichever screen opened it.
				finish();
			}
		});
	}
	
	public void createContent(){
		
		
	}

	@Override
	public void onStart() {
		super.onStart();
	}

}
