package com.yalantis.phoenix.refresh_view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import com.yalantis.phoenix.PullToRefreshView;

/**
 * The picture drawn above the content of a PullToRefreshView. The layout tells it how far the
 * content is pulled (setPercent, 1 = far enough to refresh), moves it along with the content
 * (offsetTopAndBottom) and whether a refresh is running (setParentRefreshing).
 */
public abstract class BaseRefreshView extends Drawable implements Drawable.Callback, Animatable {

	private final Context mContext;
	private final PullToRefreshView mRefreshLayout;

	public BaseRefreshView(Context context, PullToRefreshView layout) {
		mContext = context;
		mRefreshLayout = layout;
	}

	public Context getContext() {
		return mContext;
	}

	public PullToRefreshView getRefreshLayout() {
		return mRefreshLayout;
	}

	/**
	 * The layout passes false while animating to the refresh position, and true while dragging or
	 * returning.
	 */
	public abstract void setPercent(float percent, boolean invalidate);

	public abstract void offsetTopAndBottom(int offset);

	public abstract void setParentRefreshing(boolean isRefreshing);

	/**
	 * Requests from inner drawables are passed up as this drawable's own, because the host view
	 * only knows this drawable. Without a callback they are dropped.
	 */
	@Override
	public void invalidateDrawable(Drawable who) {
		Callback callback = getCallback();
		if (callback != null) {
			callback.invalidateDrawable(this);
		}
	}

	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		Callback callback = getCallback();
		if (callback != null) {
			callback.scheduleDrawable(this, what, when);
		}
	}

	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {
		Callback callback = getCallback();
		if (callback != null) {
			callback.unscheduleDrawable(this, what);
		}
	}
}
