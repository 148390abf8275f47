package com.telratec.m.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.telratec.m.component.NoScrollViewPager;

/**
 * NoScrollViewPager that can be locked: a locked pager does not follow swipes (pages change only
 * through setCurrentItem).
 */
public class HackyViewPager extends NoScrollViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Locking is just the inverse of the scrollable flag, so setScrollable and setLocked change
	 * the same state.
	 */
	public void setLocked(boolean locked) {
		setScrollable(!locked);
	}

	public boolean isLocked() {
		return !isScrollable();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A locked pager neither intercepts nor handles swipes, so its children get them.
		return isScrollable() && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isScrollable() && super.onTouchEvent(ev);
	}
}
