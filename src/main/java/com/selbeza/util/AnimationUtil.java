/*
 * Shows a message in a TextView with a two-phase animation and hides the view when it finishes.
 * toastAnimation and toastAnimationForLongTime play a show animation whose DownAnimListener starts
 * upAnimation when it ends, and UpAnimListener then sets the view GONE. dingAnimation plays a
 * single animation and DingAnimListener hides the view at its end. The same TextView and Context
 * pass from the public method through each listener, so every phase acts on the same view.
 */
package com.selbeza.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.selbeza.R;

/**
 * 动画效果
 */
public class AnimationUtil {
	
	/**
	 * 弹出提示信息
	 * @param context
	 * @param toast
	 * @param msg
	 */
	public static void toastAnimation(Activity context,TextView toast,String msg) {
		// The show animation's resource sets how long the message stays before the hide phase
		// starts; the long variant differs only in loading toast_show_long.
		Animation popAppearOut = AnimationUtils.loadAnimation(context, R.anim.toast_show);
		// The listener is attached before start so the end callback reliably chains into the hide
		// animation.
		popAppearOut.setAnimationListener(new DownAnimListener(context,toast));
		toast.setAnimation(popAppearOut);
		// Visibility is forced back to VISIBLE because a previous run leaves the view GONE.
		toast.setVisibility(View.VISIBLE);
		toast.setText(msg);
		popAppearOut.start();
	}
	
	/**
	 * 弹出提示信息 显示时间长些
	 * @param context
	 * @param toast
	 * @param msg
	 */
	public static void toastAnimationForLongTime(Activity context,TextView toast,String msg) {
		Animation popAppearOut = AnimationUtils.loadAnimation(context, R.anim.toast_show_long);
		popAppearOut.setAnimationListener(new DownAnimListener(context,toast));
		toast.setAnimation(popAppearOut);
		toast.setVisibility(View.VISIBLE);
		toast.setText(msg);
		popAppearOut.start();
	}
	
	/**
	 * 铛的动画，结束后隐藏
	 * @param context
	 * @param toast
	 */
	public static void dingAnimation(Activity context,TextView toast) {
		// No text is set here, so the view shows whatever text it already holds.
		Animation popAppearOut = AnimationUtils.loadAnimation(context, R.anim.ding);
		popAppearOut.setAnimationListener(new DingAnimListener(context, toast));
		toast.setAnimation(popAppearOut);
		toast.setVisibility(View.VISIBLE);
		popAppearOut.start();
	}

	/**
	 * 弹出提示信息后，需要动画消失
	 * @param context
	 * @param toast
	 */
	private static void upAnimation(Context context,TextView toast) {
		// Reached only from DownAnimListener.onAnimationEnd, as the second phase after the show
		// animation.
		Animation popAppearOut = AnimationUtils.loadAnimation(context, R.anim.toast_hide);
		popAppearOut.setAnimationListener(new UpAnimListener(toast));
		toast.setAnimation(popAppearOut);
		popAppearOut.start();
		
	}
	
	/**
	 * Ends the single ding animation by removing the view from layout; the stored context is not
	 * read by any callback.
	 */
	public static class DingAnimListener implements  Animation.AnimationListener {
		View toast;
		Context mContext;

		public DingAnimListener(Context context, TextView toast) {
			this.mContext = context;
			this.toast = toast;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			toast.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Bridges the show and hide phases: when the show animation ends, it starts the hide animation
	 * on the same view with the stored context.
	 */
	public static class DownAnimListener implements Animation.AnimationListener {
		TextView toast;
		Context mContext;

		public DownAnimListener(Context context,TextView toast) {
			this.mContext = context;
			this.toast = toast;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			upAnimation(mContext, toast);
		}
		
	}
	
	/**
	 * Final phase: sets the view GONE once the hide animation ends, so it no longer takes layout
	 * space.
	 */
	public static class UpAnimListener  implements Animation.AnimationListener {
		TextView toast;

		public UpAnimListener(TextView toast) {
			this.toast = toast;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			toast.setVisibility(View.GONE);
		}
		
	}

}
