/*
 * Shows a list of comments as list rows, one row per entry in the backing list. getView builds
 * each row from the comment_item layout and fills it with the entry's icon (handed to the shared
 * Application image loader), its user name, its comment text and its one-based position as a
 * label.
 */
package com.selbeza.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbeza.Application;
import com.selbeza.R;
import com.selbeza.data.CommentType;

import java.util.ArrayList;
import java.util.List;

public class ReadCommentAdapter extends BaseAdapter {
	private Activity mActivity;
	private List<CommentType> data = new ArrayList<CommentType>();

	public ReadCommentAdapter(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Keeps the caller's list by reference rather than copying it, so getCount, getItem and
	 * getView all read that same list.
	 */
	public void setData(List<CommentType> liveList) {
		data = liveList;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the ID, so an ID names a slot in the list, not a particular
		// comment.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = ((LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.comment_item, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.thume_img = (ImageView) convertView
				.findViewById(R.id.thume_img);
		viewHolder.user_name = (TextView) convertView
				.findViewById(R.id.user_name);
		viewHolder.cmtContent = (TextView) convertView
				.findViewById(R.id.cmtContent);
		viewHolder.floor = (TextView) convertView.findViewById(R.id.floor);
		CommentType currentType = (CommentType) getItem(position);
		Application.getInstance().setLoadImage(viewHolder.thume_img, currentType.getIcon());
		viewHolder.user_name.setText(currentType.getUser());
		viewHolder.cmtContent.setText(currentType.getComment());
		// Positions start at 0, so the first comment is labelled 1 and position 4 is labelled 5,
		// each followed by a fixed suffix.
		int floor=position+1;
		viewHolder.floor.setText(floor+"楼");
		return convertView;
	}

	private class ViewHolder {
		private ImageView thume_img;
		private TextView user_name;
		private TextView cmtContent;
		private TextView floor;
	}

}
