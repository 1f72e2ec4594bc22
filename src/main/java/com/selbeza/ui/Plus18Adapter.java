/*
 * Binds the Plus18Type items held in the inherited data list to list rows that show a title, a
 * time, text and a vertical strip of images. getView reuses a recycled row's ViewHolder but clears
 * it on every bind. It then inflates one new image sub-view for each URL of the current item, so
 * rows of different items can hold different numbers of images. Each image is loaded through the
 * Application loader with a DisplayCallBack sized from the inherited image size map. Tapping an
 * image, or the play button shown for gif URLs, opens ReadImageActivity with that URL.
 */
package com.selbeza.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbeza.Application;
import com.selbeza.Constants;
import com.selbeza.R;
import com.selbeza.data.ImageType;
import com.selbeza.data.Plus18Type;

import java.util.ArrayList;
import java.util.List;

public class Plus18Adapter extends Plus18DataAdapter {
	/**
	 * Its activity is the Context for every inflation, image load and activity launch in this
	 * adapter.
	 */
	private Plus18Fragment mFragment;

	public Plus18Adapter(Plus18Fragment fragment) {
		this.mFragment = fragment;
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
		// Ids are plain positions, so an item's id shifts when items are inserted or removed
		// before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Plus18Type currentType = (Plus18Type) getItem(position);

		ViewHolder holder = null;
		if (convertView != null) {
			// A recycled row already carries the ViewHolder set as its tag below, so its fixed
			// views need no new lookups.
			holder = (ViewHolder) convertView.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater) mFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.plus18_list_item, parent, false);
			holder = new ViewHolder();
			// Only the fixed views are looked up here; the per-image holders are rebuilt on every
			// bind by the two reset calls.
			setHolder(holder, convertView, currentType);
			convertView.setTag(holder);
		}

		// 清空
		resetHolder(holder, convertView, currentType);
		// This must run after resetHolder has removed the old image views and replaced the holder
		// list, or images from an earlier item would pile up in the recycled row.
		resetImageHolder(holder.imageHolder, holder.image, currentType, parent);
		holder.title.setText(currentType.getTitle());
		holder.addtime.setText(currentType.getDatetime());
		holder.content.setText(currentType.getContent());

		List<String> list = currentType.getImage();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				final String imageUrl = list.get(i);
				// Index i is valid because resetImageHolder built exactly one holder per URL, in
				// the same order as this list.
				ImageHolder imageHolder = holder.imageHolder.get(i);
				imageHolder.img_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						readImage(imageUrl);
					}
				});
				DisplayCallBack callBack = new DisplayCallBack(mFragment.getActivity(), Constants.plus18, imageUrl, imageHolder.img_layout);
				// The size comes from the inherited map and is null for a URL that addImageSizes
				// never recorded.
				ImageType imageType = getImageSize(imageUrl);
				callBack.setImageLayoutSize(imageType);
				Application.getInstance().setLoadImage(imageHolder.main_img, imageUrl, callBack);

				// This is a case-sensitive suffix check on the whole URL: "a.gif" gets a play
				// button and "a.GIF" does not.
				if (imageUrl.endsWith("gif")) {
					imageHolder.play.setVisibility(View.VISIBLE);
					imageHolder.play.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							readImage(imageUrl);
						}
					});
				}
			}
			return convertView;
		} else {
			return convertView;
		}
	}

	private void readImage(String imageUrl){
		Intent intent = new Intent(mFragment.getActivity(), ReadImageActivity.class);
		intent.putExtra("image", imageUrl);
		mFragment.getActivity().startActivity(intent);
	}
	
	private void setHolder(ViewHolder holder, View convertView, Plus18Type currentType) {
		holder.title = (TextView) convertView.findViewById(R.id.title_text);
		holder.content = (TextView) convertView.findViewById(R.id.content);
		holder.image = (LinearLayout) convertView.findViewById(R.id.image);
		holder.addtime = (TextView) convertView.findViewById(R.id.addtime);
		holder.imageHolder = new ArrayList<ImageHolder>();
	}

	/**
	 * TextUtils.isEmpty treats null and "" alike, so content that is missing or empty collapses
	 * the content view.
	 */
	private void resetHolder(ViewHolder holder, View convertView, Plus18Type currentType) {
		holder.title.setText(null);
		holder.content.setText(null);
		holder.addtime.setText(null);
		holder.image.removeAllViews();
		holder.imageHolder = new ArrayList<ImageHolder>();
		if (TextUtils.isEmpty(currentType.getContent())) {
			holder.content.setVisibility(View.GONE);
		} else {
			holder.content.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null URL list adds no views. Otherwise each URL gets a freshly inflated view and holder,
	 * and the divider is hidden only on the last one: with 3 URLs, the first two show a divider.
	 */
	private void resetImageHolder(List<ImageHolder> holder, LinearLayout image, Plus18Type currentType, ViewGroup parent) {
		List<String> list = currentType.getImage();
		if (list != null) {
			LayoutInflater inflater = (LayoutInflater) mFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (int i = 0; i < list.size(); i++) {
				View convertImageView = inflater.inflate(R.layout.plus18_image, parent, false);
				ImageHolder imageHolder = new ImageHolder();
				imageHolder.image_layout = (LinearLayout) convertImageView.findViewById(R.id.image_layout);
				imageHolder.img_layout = (FrameLayout) convertImageView.findViewById(R.id.img_layout);
				imageHolder.main_img = (ImageView) convertImageView.findViewById(R.id.main_img);
				imageHolder.play = (Button) convertImageView.findViewById(R.id.play);
				imageHolder.commend_listview_divider = (ImageView) convertImageView.findViewById(R.id.commend_listview_divider);
				if (i == list.size() - 1) {
					imageHolder.commend_listview_divider.setVisibility(View.GONE);
				}
				image.addView(imageHolder.image_layout);
				holder.add(imageHolder);
			}
		}
	}

	/**
	 * Stored as the row view's tag, so the fixed child views are looked up once for each inflated
	 * row.
	 */
	private class ViewHolder {
		private TextView title;
		private TextView content;
		private LinearLayout image;
		private TextView addtime;
		private List<ImageHolder> imageHolder;
	}

	/**
	 * Holds the views of one image entry; new ones are created on every bind rather than reused.
	 */
	private class ImageHolder {
		private LinearLayout image_layout;
		private FrameLayout img_layout;
		private ImageView main_img;
		private Button play;
		private ImageView commend_listview_divider;
	}

}
