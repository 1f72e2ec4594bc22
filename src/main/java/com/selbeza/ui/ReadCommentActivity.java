/*
 * Shows the comments of one item whose id comes from the "id" intent extra. With no id, neither
 * the title nor the content views are created, and onStart fetches nothing. Each start requests
 * the comment endpoint with that id. A non-empty result hides the loading dialog and fills the
 * adapter; an unparsable reply, an empty list or a network failure shows the empty layout instead.
 */
package com.selbeza.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selbeza.Constants;
import com.selbeza.R;
import com.selbeza.data.CommentInfo;
import com.selbeza.data.CommentType;
import com.selbeza.util.ParserUtil;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ReadCommentActivity extends TitleActivity {
	private ListView listView;
	private ReadCommentAdapter adapter;

	private RelativeLayout loaddialog;
	private RelativeLayout empty_layout;
	
	private String id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.readcomment_activity);
		id = getIntent().getStringExtra("id");
		// Title and content setup both depend on a valid id, so without one the activity shows
		// only its bare layout.
		if (!TextUtils.isEmpty(id)) {
			createTitleView();
			createContent();
		}
	}

	@Override
	public void initTitleBar() {
		title_center_txt.setText("查看评论");
		down_triangle_iv.setVisibility(View.GONE);
		title_refresh_layout.setVisibility(View.GONE);
		title_left_btn.setVisibility(View.VISIBLE);
		title_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReadCommentActivity.this.finish();
			}
		});
	}

	public void createContent() {
		loaddialog = (RelativeLayout) findViewById(R.id.loaddialog);
		empty_layout = (RelativeLayout) findViewById(R.id.empty_layout);
		listView = (ListView) findViewById(R.id.content);
		adapter = new ReadCommentAdapter(ReadCommentActivity.this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Comments are fetched again on every start; without an id there is no list to fill.
		if (!TextUtils.isEmpty(id)) {
			onReflushData();
		}
	}
	
	public void onReflushData(){
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		fh.get(Constants.ip + Constants.comment,params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String strMsg) {
				CommentInfo info = ParserUtil.parserComment(strMsg);
				if (info == null) {
					endReflushData();
				} else {
					List<CommentType> list = info.getData();
					// An empty list is handled like a failure, so the empty layout is shown
					// instead of an empty list.
					if (list == null || list.size() == 0) {
						endReflushData();
					} else {
						loaddialog.setVisibility(View.GONE);
						// The new comments take the place of those the adapter held.
						adapter.setData(list);
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				endReflushData();
			}
		});
	}
	
	/**
	 * Shows the empty layout and hides the dialog; the adapter keeps any comments it already held.
	 */
	private void endReflushData(){
		empty_layout.setVisibility(View.VISIBLE);
		loaddialog.setVisibility(View.GONE);
	}
}
