/*
 * A TextView that keeps its containers from taking over its touches. Every dispatched event tells
 * the registered pager and view group not to intercept. A downward drag past the touch slop while
 * the text is scrolled to its top gives interception back to the view group. Lifting the finger
 * blocks it again.
 */
package com.telratec.m.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

public class ScrollTextView extends TextView
{
	/**
	 * 上下滑动的触发距离
	 */
	private int mScrollTouchSlop;

	/**
	 * 上次触发ACTION_DOWN时的Y坐标
	 */
	private float mInitialMotionY;

	private ViewPager mPager;
	
	private ViewGroup mViewGroup;
	
	public ScrollTextView(Context context)
	{
		super(context);
	}

	public ScrollTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// The slop is set only in this constructor. With the one-argument constructor it stays 0,
		// so any downward move counts.
		ViewConfiguration vc = ViewConfiguration.get(context);

		mScrollTouchSlop = vc.getScaledTouchSlop();
	}

	public void setmPager(ViewPager mViewPager) {
		this.mPager = mViewPager;
	}

	public ViewGroup getViewGroup()
	{
		return mViewGroup;
	}

	public void setViewGroup(ViewGroup viewGroup)
	{
		this.mViewGroup = viewGroup;
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mPager!=null) {
        	mPager.requestDisallowInterceptTouchEvent(true);
		}
        
        if (mViewGroup!=null) {
        	mViewGroup.requestDisallowInterceptTouchEvent(true);
		}
        
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		
		final int action = event.getAction();

		float y = event.getY();
		
		switch (action & MotionEvent.ACTION_MASK)
		{

		case MotionEvent.ACTION_DOWN:
			mInitialMotionY = y;
			break;

		case MotionEvent.ACTION_MOVE:

			// A positive value means the finger moved down. For example, with a slop of 16, a
			// press at y=100 and a move to y=120 give 20 > 16, so at getScrollY() 0 the view group
			// may intercept again.
			final float ady = y - mInitialMotionY;

			if ((ady > mScrollTouchSlop && getScrollY() == 0))
			{
				mViewGroup.requestDisallowInterceptTouchEvent(false);
			}
			break;

		case MotionEvent.ACTION_UP:
			mViewGroup.requestDisallowInterceptTouchEvent(true);
			break;

		}
		
		return super.onTouchEvent(event);
	}
	
}
