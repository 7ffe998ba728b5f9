/*
 * Makes a view that, when clicked, pops up a dialog showing a horizontal row of image items, each
 * identified by an integer tag. The outer view hands item management to its inner dialog, which
 * keeps the visible items in a LinearLayout and keeps removed item views in a pool for reuse by
 * later adds. A click first runs any listener given to setOnClickListener and then shows the
 * dialog beside the view. Clicks on items reach the OnBadgeItemClickListener along with the item's
 * tag.
 */
package com.cydedor.filedrop.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydedor.filedrop.util.FileDropUtil;

import java.util.Vector;

import univ.daejin.sukmin.tacademy.filedrop.R;

public abstract class BadgeView extends ViewGroup implements View.OnClickListener {

	private Context mContext = null;

	private BadgeDialog mBadgeDialog = null;
	
	/**
	 * Holds the caller's click listener. setOnClickListener is overridden to store it here, so
	 * this view stays the registered listener and can still show the dialog after the caller's
	 * listener runs.
	 */
	private OnClickListener mPostOnClickListener = null;
	private OnBadgeItemClickListener mBadgeItemClickListener = null;
	
	private boolean mAnimationEffect = true;
	
	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		mBadgeDialog = new BadgeDialog();
		// Calls super directly, because the overridden setOnClickListener only stores the caller's
		// listener and would never register this view.
		super.setOnClickListener(this);
	}
	
	public void removeBadgeItem(int tag) {
		mBadgeDialog.removeBadgeItem(tag);
	}
	
	public void removeAllBadgeItem() {
		mBadgeDialog.removeAllBadgeItem();
	}
	
	public void addBadgeItem(int tag, int drawableResID) {
		mBadgeDialog.addBadgeItem(tag, drawableResID);
	}
	
	public void addBadgeItem(int tag, Drawable drawable) {
		mBadgeDialog.addBadgeItem(tag, drawable);
	}

	public int getBadgeItemCount() {
		// Counts only the items shown now; pooled removed views are not included.
		return mBadgeDialog.mBadgeContentView.getChildCount();
	}
	
	public void setBadgeBackground(int drawableReousrce) {
		mBadgeDialog.getWindow().setBackgroundDrawableResource(drawableReousrce);
	}
	
	public void setAnimationEffect(boolean animationEffect) {
		mAnimationEffect = animationEffect;
	}
	
	public boolean getAnimationEffect() {
		return mAnimationEffect;
	}
	
	@Override
	public void setAnimation(Animation anim) {
		// Replaces the animation the dialog plays on its content when shown; it runs only while
		// getAnimationEffect is true.
		mBadgeDialog.mAnimation = anim;
	}

	public void setAnimation(int res) {
		mBadgeDialog.mAnimation = AnimationUtils.loadAnimation(mContext, res);
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		mPostOnClickListener = listener;
	}
	
	public void setOnBadgeClickListener(OnBadgeItemClickListener listener) {
		mBadgeItemClickListener = listener;
	}
	
	public void dismissBadge() {
		mBadgeDialog.dismiss();
	}
	
	public void setCanceledOnTouchOutside(boolean cancel) {
		mBadgeDialog.setCanceledOnTouchOutside(cancel);
	}
	
	@Override
	public final void onClick(View v) {
		if (mPostOnClickListener != null) {
			mPostOnClickListener.onClick(v);
		}
		mBadgeDialog.show();	
	}
	
	private class BadgeDialog extends Dialog implements View.OnClickListener {

		private LinearLayout mBadgeContentView = null;
		private HorizontalScrollView mBadgeScrollView = null;
		/**
		 * Pool of views taken out of the content layout. The add methods reuse index 0 before
		 * creating a new ImageView, so reused views keep the click listener set when they were
		 * created.
		 */
		private Vector<View> mBadgeItemVector = null;
		private Animation mAnimation = null;
		
		private BadgeDialog() {
			super(mContext);
			init();
		}

		private void init() {
			mBadgeItemVector = new Vector<View>();
			
			requestWindowFeature(android.view.Window.FEATURE_NO_TITLE); //다이얼로그 타이틀 사용 안 함
			setContentView(R.layout.dialog_badge);
			// Left and top gravity make params.x and params.y in show act as offsets from the
			// top-left corner.
			getWindow().getAttributes().gravity = Gravity.LEFT | Gravity.TOP;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			setCanceledOnTouchOutside(true);
			
			mBadgeContentView = (LinearLayout)findViewById(R.id.Layout_dialog_badge_Content);
			mBadgeScrollView = (HorizontalScrollView)findViewById(R.id.BadgeScrollView);
			mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.default_badge_anim);
		}

		private void removeBadgeItem(int tag) {
			final int childCount = mBadgeContentView.getChildCount();
			for (int i=0; i < childCount; ++i) {
				View view = mBadgeContentView.getChildAt(i);
				// Only the first child with a matching tag is removed, so with duplicate tags the
				// later ones stay. A missing tag only prints a stack trace.
				if (((Integer)view.getTag()).intValue() == tag) {
					mBadgeItemVector.add(view);
					mBadgeContentView.removeView(view);
					return;
				}
			}
			try {
				throw new Exception("BadgeItem isn't existing ");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private void removeAllBadgeItem() {
			final int childCount = mBadgeContentView.getChildCount();
			View view = null;
			for (int i=0; i < childCount; ++i) {
				// Always takes index 0, because each removal shifts the remaining children down;
				// childCount is fixed before the loop starts.
				view = mBadgeContentView.getChildAt(0);
				mBadgeItemVector.add(view);
				mBadgeContentView.removeView(view);
			}
		}

		private void addBadgeItem(int tag, int drawableResID) {
			View view = null;
			
			if (mBadgeItemVector.size() > 0) {
				view = mBadgeItemVector.get(0);
				mBadgeItemVector.remove(0);
			} else {
				view = new ImageView(mContext);
				view.setOnClickListener(this);
			}
			// A reused view keeps its old background until this call replaces it.
			view.setBackgroundResource(drawableResID);
			
			view.setTag(Integer.valueOf(tag));
			mBadgeContentView.addView(view);
		}
		
		private void addBadgeItem(int tag, Drawable drawable) {
			View view = null;
			
			if (mBadgeItemVector.size() > 0) {
				view = mBadgeItemVector.get(0);
				mBadgeItemVector.remove(0);
			} else {
				view = new ImageView(mContext);
				view.setOnClickListener(this);
			}
			view.setBackgroundDrawable(drawable);
			
			view.setTag(Integer.valueOf(tag));
			mBadgeContentView.addView(view);
		}

		@Override
		public void show() {
			
			// With no items the dialog is not shown at all, so a click has no effect beyond the
			// caller's listener.
			if (mBadgeContentView.getChildCount() == 0)
				return;
			
			WindowManager.LayoutParams params = getWindow().getAttributes();
			
			final View view = getWindow().getDecorView();
			// Measures the decor view with unspecified specs so that its measured height is known
			// before the window is shown.
			view.measure(0, 0);
			final int[] loc = FileDropUtil.getLocationOnScreen(BadgeView.this);
			
			int statusBarHeight = FileDropUtil.getStatusBarHeight(getContext());
			
			// Example: a view at (100, 400) sized 80x60, with a 24px status bar, gives x = 100 +
			// 20 = 120 and y = 400 + 20 - 24 = 396.
			int offsetX = loc[0] + BadgeView.this.getWidth() / 4;
			int offsetY = loc[1] + BadgeView.this.getHeight() / 3 - statusBarHeight;
			
			// 화면 아래로 넘치면 뷰 위쪽에 표시
			if (offsetY + view.getMeasuredHeight() > FileDropUtil.getScreenHeight(getContext()))
				offsetY = loc[1] - view.getMeasuredHeight() - statusBarHeight;
			
			params.x = offsetX;
			params.y = offsetY;
			
			// Resets the scroll so that each show starts at the first item.
			mBadgeScrollView.scrollTo(0, 0);
			super.show();
			
			if (mAnimationEffect) {
				mBadgeContentView.startAnimation(mAnimation);	
			}
		}

		@Override
		public void onClick(View v) {
			if (mBadgeItemClickListener != null) {
				// addBadgeItem stored the tag as an Integer, and it is unboxed here for the
				// listener.
				mBadgeItemClickListener.onBadgeItemClick(BadgeView.this, v, (Integer)v.getTag());
			}
		}


	}
	
	public interface OnBadgeItemClickListener {
		public void onBadgeItemClick(View parent, View view, int tag);
	}
}
