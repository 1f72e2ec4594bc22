/*
 * Only passes the layout constructor through to PullToRefreshListView. The tests call its scroll
 * callbacks directly.
 */
package com.selbeza.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The pull-to-refresh list of the feed pages.
 */
public class CustomListView extends PullToRefreshListView {

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
