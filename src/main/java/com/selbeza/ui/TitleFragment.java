/*
 * Base fragment that builds its view in a fixed order. The subclass inflates the layout in
 * createLayout, then the shared title views are found in it and the bar is sized through
 * MainActivity. The subclass then configures the title views in initTitleBar and fills in the rest
 * in createContentView. Unlike TitleActivity, it binds no left or right title buttons.
 */
package com.selbeza.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbeza.R;

public abstract class TitleFragment extends Fragment {
	public RelativeLayout title_bar, title_center_layout, title_loading_view;
	public TextView title_center_txt;
	public RelativeLayout title_refresh_layout;
	public ImageView down_triangle_iv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = createLayout(inflater,container);
		createTitleView(view);
		// Runs after the lookups, so initTitleBar can use the title fields; createContentView
		// comes last and can rely on both.
		initTitleBar();
		createContentView(view);
		return view;
	}
	
	public abstract View createLayout(LayoutInflater inflater, ViewGroup container);

	private void createTitleView(View view) {
		title_bar = (RelativeLayout) view.findViewById(R.id.title_bar);
		MainActivity.setTitleBarHeight(title_bar);
		title_center_txt = (TextView) view
				.findViewById(R.id.title_center_txt);
		down_triangle_iv = (ImageView) view
				.findViewById(R.id.down_triangle_iv);
		title_refresh_layout = (RelativeLayout) view
				.findViewById(R.id.title_refresh_layout);
		title_center_layout = (RelativeLayout) view
				.findViewById(R.id.title_center_layout);
		title_loading_view = (RelativeLayout) view
				.findViewById(R.id.title_loading_view);
	}

	public abstract void initTitleBar();

	public abstract void createContentView(View view);

	/**
	 * 设置title
	 */
	public void setTitle(String text) {
		title_center_txt.setText(text);
	}
}
