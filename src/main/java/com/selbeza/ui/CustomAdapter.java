/*
 * Binds a list of CustomType posts to recycled list rows shown inside a CustomFragment. getView
 * inflates or reuses a row and caches its views in a ViewHolder. resetHolder then clears every
 * view and listener before the row is filled with the author header, text and image, approve and
 * disapprove counts, collect state, and the share and comment actions. Taps open the comment or
 * image screens, or share through the main activity's UMSocialService, or broadcast on the
 * fragment's collect_action. doCollection flips the item's collect time, updates the inherited
 * data, dataId and add/set/delete helpers and the database, and toggles the fragment's empty view.
 */
package com.selbeza.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.selbeza.Application;
import com.selbeza.Constants;
import com.selbeza.R;
import com.selbeza.data.CustomType;
import com.selbeza.data.ImageType;
import com.selbeza.db.DatabaseProvider;
import com.selbeza.util.AnimationUtil;
import com.selbeza.util.FileUtil;
import com.selbeza.util.ToastUtil;

import java.io.File;

public class CustomAdapter extends DataAdapter {

	/**
	 * Owning fragment. It supplies the activity for inflating rows and starting intents, the
	 * current kind, the collect action, and the list and empty views that doCollection updates.
	 */
	private CustomFragment mFragment;

	public CustomAdapter(CustomFragment fragment) {
		mFragment = fragment;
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
		// Row ids are just positions, so an item's id shifts when doCollection inserts at index 0
		// or deletes an entry.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CustomType currentType = (CustomType) getItem(position);
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups in
		// setHolder run only once per inflated row.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater) mFragment.getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing parent with attachToRoot false gives the row the parent's layout params
			// while leaving attachment to the list.
			convertView = inflater.inflate(R.layout.custom_list_item,
					parent, false);
			holder = new ViewHolder();
			setHolder(holder, convertView);
			convertView.setTag(holder);
		}
		// The reset must come before the fill steps. A recycled row still holds the previous
		// item's text, images, enabled states and listeners, and some fill steps set these only
		// conditionally: the play button appears only for gifs, and the disabled states apply only
		// when a vote exists.
		resetHolder(holder, currentType);
		getTitle(holder, currentType);
		getContent(holder, currentType);
		getDingAndCai(holder, currentType);
		getCollection(holder, currentType);
		getForward(holder, currentType);
		getComment(holder, currentType);
		return convertView;
	}

	private void setHolder(ViewHolder holder, View convertView) {
		
		//标题
		holder.writerProfile = (ImageView) convertView.findViewById(R.id.writerProfile);
		holder.writerName = (TextView) convertView.findViewById(R.id.writerName);
		holder.addtime = (TextView) convertView.findViewById(R.id.addtime);
		holder.commentCount = (TextView) convertView.findViewById(R.id.commentCount);
		
		//内容
		holder.content = (TextView) convertView.findViewById(R.id.content);
		holder.main_img = (ImageView) convertView.findViewById(R.id.main_img);
		
		//顶、踩
		holder.ding_layout = (LinearLayout) convertView.findViewById(R.id.ding_layout);
		holder.ding_img = (ImageView) convertView.findViewById(R.id.ding_img);
		holder.ding_count = (TextView) convertView.findViewById(R.id.dingCount);
		holder.ding_anim = (TextView) convertView.findViewById(R.id.ding_anim);
		holder.cai_layout = (LinearLayout) convertView.findViewById(R.id.cai_layout);
		holder.cai_img = (ImageView)convertView.findViewById(R.id.cai_img);
		holder.cai_count = (TextView) convertView.findViewById(R.id.caiCount);
		holder.cai_anim = (TextView) convertView.findViewById(R.id.cai_anim);
		
		//图片、收藏、转发、评论
		holder.img_layout = (FrameLayout) convertView.findViewById(R.id.img_layout);
		holder.collect_layout = (LinearLayout) convertView.findViewById(R.id.col_layout);
		holder.collect_img = (ImageView) convertView.findViewById(R.id.collect_img);
		holder.play = (Button) convertView.findViewById(R.id.play);
		holder.forward_layout = (LinearLayout) convertView.findViewById(R.id.forward_layout);
		holder.comment_layout = (LinearLayout) convertView.findViewById(R.id.comment_layout);
		holder.image_layout = (FrameLayout) convertView.findViewById(R.id.image_layout);
	}
	
	/**
	 * Returns the row to a neutral state. It also hides the image block when the item has no image
	 * and the text view when it has no content; TextUtils.isEmpty treats null and "" alike.
	 */
	private void resetHolder(ViewHolder holder,CustomType currentType){
		
		holder.writerProfile.setImageDrawable(null);
		holder.writerName.setText(null);
		holder.addtime.setText(null);
		holder.commentCount.setText(null);
		holder.comment_layout.setOnClickListener(null);
		
		holder.ding_layout.setEnabled(true);
		holder.ding_layout.setOnClickListener(null);
		holder.ding_img.setEnabled(true);
		holder.ding_count.setEnabled(true);
		holder.ding_count.setText(null);
		holder.cai_layout.setEnabled(true);
		holder.cai_layout.setOnClickListener(null);
		holder.cai_img.setEnabled(true);
		holder.cai_count.setEnabled(true);
		holder.cai_count.setText(null);
		
		holder.collect_layout.setOnClickListener(null);
		holder.collect_img.setImageDrawable(null);
		holder.forward_layout.setOnClickListener(null);
		
		holder.content.setText(null);
		holder.play.setVisibility(View.GONE);
		holder.main_img.setImageDrawable(null);
		holder.img_layout.setOnClickListener(null);
		holder.play.setOnClickListener(null);
		
		// img_layout is handed to a new DisplayCallBack on every bind, so its size is put back to
		// wrap_content here rather than carried over from the previous item.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.img_layout.getLayoutParams();
		params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
		params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		holder.img_layout.setLayoutParams(params);
		
		if(TextUtils.isEmpty(currentType.getImage())){
			holder.image_layout.setVisibility(View.GONE);
		}else{
			holder.image_layout.setVisibility(View.VISIBLE);
		}
		
		if(TextUtils.isEmpty(currentType.getContent())){
			holder.content.setVisibility(View.GONE);
		}else{
			holder.content.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 标题部分，包含用户icon、姓名、发布时间和评论数
	 * @param holder
	 * @param currentType
	 */
	private void getTitle(ViewHolder holder, CustomType currentType) {
		// The icon loads through the app-wide loader into the ImageView that resetHolder just
		// cleared, so the previous row's avatar is not left showing.
		Application.getInstance().setLoadImage(holder.writerProfile, currentType.getIcon());
		holder.writerName.setText(currentType.getAuthor());
		holder.addtime.setText(currentType.getDatetime());
		holder.commentCount.setText(currentType.getComment());
	}
	
	/**
	 * 跳转到评论界面
	 * @param holder
	 * @param currentType
	 */
	private void getComment(ViewHolder holder, final CustomType currentType) {
		holder.comment_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ReadCommentActivity receives the post id under the "id" extra.
				Intent intent = new Intent(mFragment.getActivity(),ReadCommentActivity.class);
				intent.putExtra("id", currentType.getId());
				mFragment.getActivity().startActivity(intent);
			}
		});
	}
	
	/**
	 * 转发，使用友盟的分享接口
	 * @param holder
	 * @param currentType
	 */
	private void getForward(ViewHolder holder,final CustomType currentType) {
		holder.forward_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareByUmeng(currentType.getImage(),currentType.getContent());
			}
		});
	}
	
	/**
	 * 友盟的分享
	 * @param image
	 * @param content
	 */
	@SuppressWarnings("deprecation")
	private void shareByUmeng(String image,String content){
		// The controller is shared through the main activity, so its content, image and media are
		// cleared first. Otherwise a post without an image or text would reuse whatever the
		// previous share set.
		UMSocialService mController = mFragment.getMainActivity().getUMSocialService();
		mController.setShareContent(null);
		mController.setShareImage(null);
		mController.setShareMedia(null);
		// With an image, a bitmap decoded from the local share copy is preferred. If that copy
		// could not be written, UMImage is built from the image string itself. Text is added only
		// when present.
		if(!TextUtils.isEmpty(image)){
			String fileUrl = shareImage(image);
			if(!TextUtils.isEmpty(fileUrl)){
				mController.setShareMedia(new UMImage(mFragment.getActivity(), BitmapFactory.decodeFile(fileUrl)));
			}else{
				mController.setShareMedia(new UMImage(mFragment.getActivity(), image));
			}
		}
		if(!TextUtils.isEmpty(content)){
			mController.setShareContent(content);
		}
		mController.openShare(mFragment.getActivity(), false);
	}
	
	/**
	 * Returns the absolute path of the share copy of a cached image. It returns null when the
	 * string is empty or FileUtil.saveBitmapToFile reports failure, and shareByUmeng treats null
	 * as a signal to fall back to the image string.
	 */
	private String shareImage(String image){
		String path = null;
		if(!TextUtils.isEmpty(image)){
			File file = Application.getInstance().getImageLoader().getFileManager().getFile(image);
			if(FileUtil.saveBitmapToFile(file, image)){
				path = FileUtil.getShareImage(image).getAbsolutePath();
			}
		}
		return path;
	}
	
	/**
	 * 调用支持intent的应用进行分享
	 * @param image
	 * @param content
	 */
	public void forwardSystem(String image, String content){
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);  
		intent.setType("image/*");  
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "转发");
		File file = forwardImage(image);
		if(file != null){
			intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
		}
		if(!TextUtils.isEmpty(content)){
			intent.putExtra(android.content.Intent.EXTRA_TEXT, content);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mFragment.getActivity().startActivity(Intent.createChooser(intent, "转发"));
	}
	
	/**
	 * Does the same copy step as shareImage but returns the File rather than its path. It returns
	 * null on empty input or a failed save.
	 */
	private File forwardImage(String image){
		File file = null;
		if(!TextUtils.isEmpty(image)){
			File pic = Application.getInstance().getImageLoader().getFileManager().getFile(image);
			if(FileUtil.saveBitmapToFile(pic, image)){
				file = FileUtil.getShareImage(image);
			}
		}
		return file;
	}

	/**
	 * 这里是内容部分(主要是替换和大小设定)
	 */
	private void getContent(ViewHolder holder, final CustomType currentType) {
		holder.content.setText(currentType.getContent());
		// An image string ending in "gif", for example "x/y.gif", gets a visible play button that
		// opens ReadImageActivity. Every item, gif or not, also opens that screen when img_layout
		// is tapped.
		if (currentType.getImage().endsWith("gif")) {
			holder.play.setVisibility(View.VISIBLE);
			holder.play.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mFragment.getActivity(),ReadImageActivity.class);
					intent.putExtra("image", currentType.getImage());
					mFragment.getActivity().startActivity(intent);
				}
			});
		}
		holder.img_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mFragment.getActivity(),ReadImageActivity.class);
				intent.putExtra("image", currentType.getImage());
				mFragment.getActivity().startActivity(intent);
			}
		});
		// The callback gets the activity, the current kind, the image and img_layout, together
		// with the size DataAdapter.getImageSize reports for this image. That size is attached
		// before the callback is passed to the loader.
		DisplayCallBack callBack = new DisplayCallBack(mFragment.getActivity(), mFragment.getCurrentKind(), currentType.getImage(), holder.img_layout);
		ImageType imageType = super.getImageSize(currentType.getImage());
		callBack.setImageLayoutSize(imageType);
		Application.getInstance().setLoadImage(
				holder.main_img, currentType.getImage(),callBack);

	}

	/**
	 * 处理收藏
	 * @param holder
	 * @param currentType
	 */
	private void getCollection(ViewHolder holder, final CustomType currentType) {
		// A non-zero collect time means the item is collected. doCollection stores the millisecond
		// time of collecting, and 0 means not collected.
		if (currentType.getCollectTime() != 0) {
			holder.collect_img.setImageResource(R.drawable.collect);
		} else {
			holder.collect_img.setImageResource(R.drawable.collect_not);
		}
		holder.collect_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No state changes here. The click only broadcasts the item under "type" on the
				// fragment's collect_action; putExtra with a CustomType needs it to be
				// Serializable or Parcelable.
				Intent intent = new Intent();
				intent.putExtra("type", currentType);
				intent.setAction(mFragment.collect_action);
				mFragment.getActivity().sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * Toggles collection for one item: a non-zero collect time is cleared to 0, and a zero time is
	 * set to now. The item's slot is located by its id in dataId rather than by object identity.
	 */
	void doCollection(CustomType type) {
		if (type.getCollectTime() != 0) {
			type.setCollectTime(0);
			// On the collection tab, an uncollected item leaves the list. On other tabs it is
			// replaced at its index so that its icon updates on the next bind.
			if (Constants.collection.equals(mFragment.getCurrentKind())) {
				deleteData(dataId.indexOf(type.getId()));
			} else {
				setIndexData(dataId.indexOf(type.getId()), type);
			}
			DatabaseProvider.getInstance().notCollectCustom(type);
			ToastUtil.show("取消收藏成功");
			notifyDataSetChanged();
			// If that removal empties the collection list, the fragment's empty view is shown.
			if (mFragment.getCurrentKind().equals(Constants.collection) && getCount() == 0) {
				mFragment.emptyLayout.setVisibility(View.VISIBLE);
			}
		} else {
			type.setCollectTime(System.currentTimeMillis());
			// On the collection tab, a newly collected item is inserted at index 0 and the list
			// scrolls to the top, and the empty view is hidden once the count is above zero.
			// Elsewhere the item replaces its entry in place.
			if (Constants.collection.equals(mFragment.getCurrentKind())) {
				addData(type, 0);
			} else {
				setIndexData(dataId.indexOf(type.getId()), type);
			}
			DatabaseProvider.getInstance().collectCustom(type);
			ToastUtil.show("收藏成功");
			notifyDataSetChanged();
			if (mFragment.getCurrentKind().equals(Constants.collection)) {
				mFragment.listView.getRefreshableView().setSelection(0);
				if (getCount() > 0) {
					mFragment.emptyLayout.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * 这里处理顶和踩的部分
	 * @param holder
	 * @param currentType
	 */
	private void getDingAndCai(final ViewHolder holder, final CustomType currentType){
		holder.ding_count.setText(currentType.getApprove());
		holder.cai_count.setText(currentType.getDisapprove());
		// A non-zero ding or cai time means this item was already voted on. Both layouts are then
		// disabled so neither click handler acts, while only the chosen side's image and count
		// show as disabled. Ding is checked first, so an item with both times set shows as
		// approved.
		if(currentType.getDingTime()!=0){
			holder.ding_layout.setEnabled(false);
			holder.ding_img.setEnabled(false);
			holder.ding_count.setEnabled(false);
			
			holder.cai_layout.setEnabled(false);
			holder.cai_img.setEnabled(true);
			holder.cai_count.setEnabled(true);
		}else if(currentType.getCaiTime()!=0){
			holder.cai_layout.setEnabled(false);
			holder.cai_img.setEnabled(false);
			holder.cai_count.setEnabled(false);
			
			holder.ding_layout.setEnabled(false);
			holder.ding_img.setEnabled(true);
			holder.ding_count.setEnabled(true);
		}
		holder.ding_layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A vote counts only when both layouts are enabled, that is, when there is no vote
				// yet on this row. Disabling both at once turns any further tap on either into a
				// no-op. For example, approve "12" becomes "13"; it is shown, stored on the item
				// with a timestamp, written through dingCustom, and animated on ding_anim.
				if(v.isEnabled() && holder.cai_layout.isEnabled()){
					v.setEnabled(false);
					holder.ding_img.setEnabled(false);
					holder.ding_count.setEnabled(false);
					holder.cai_layout.setEnabled(false);
					String count = String.valueOf(Integer.valueOf(currentType.getApprove())+1);
					holder.ding_count.setText(count);
					currentType.setApprove(count);
					currentType.setDingTime(System.currentTimeMillis());
					DatabaseProvider.getInstance().dingCustom(currentType);
					AnimationUtil.dingAnimation(mFragment.getActivity(), holder.ding_anim);
				}
			}
			
		});
		
		holder.cai_layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Mirrors the approve handler: disapprove "4" becomes "5", the cai time is
				// stamped, the item is saved through caiCustom, and the same animation plays on
				// cai_anim.
				if(v.isEnabled() && holder.ding_layout.isEnabled()){
					v.setEnabled(false);
					holder.cai_img.setEnabled(false);
					holder.cai_count.setEnabled(false);
					holder.ding_layout.setEnabled(false);
					String count = String.valueOf(Integer.valueOf(currentType.getDisapprove())+1);
					holder.cai_count.setText(count);
					currentType.setDisapprove(count);
					currentType.setCaiTime(System.currentTimeMillis());
					DatabaseProvider.getInstance().caiCustom(currentType);
					AnimationUtil.dingAnimation(mFragment.getActivity(), holder.cai_anim);
				}
			}
			
		});
		
	}

	// 优化listview
	private class ViewHolder {
		private ImageView writerProfile;
		private TextView writerName;
		private TextView addtime;
		private TextView commentCount;
		private LinearLayout comment_layout;
		
		private LinearLayout ding_layout;
		private ImageView ding_img;
		private TextView ding_count;
		private TextView ding_anim;
		private LinearLayout cai_layout;
		private ImageView cai_img;
		private TextView cai_count;
		private TextView cai_anim;
		
		private TextView content;
		private FrameLayout image_layout;
		private FrameLayout img_layout;
		private ImageView main_img;
		private LinearLayout collect_layout;
		private LinearLayout forward_layout;
		private ImageView collect_img;
		private Button play;
	}
}
