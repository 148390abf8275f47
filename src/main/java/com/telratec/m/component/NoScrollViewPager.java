/*
 * A ViewPager that, when pressed while its adapter has pages, asks its parent not to intercept the
 * gesture. It also catches exceptions thrown while dispatching keys or intercepting touches, and
 * stores a scrollable flag behind a getter and setter.
 */
package com.telratec.m.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager
{
	private boolean isScrollable = true;

	public NoScrollViewPager(Context context)
	{
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// If the default key handling throws, the exception is printed and the key is still
		// reported as consumed by returning true.
		try
		{
			return super.dispatchKeyEvent(event);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// With a null or empty adapter the parent is still allowed to intercept.
			if (getAdapter() != null && getAdapter().getCount() > 0)
			{
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		
		try
		{
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		return false;

	}

	public boolean isScrollable() {
		return isScrollable;
	}

	public void setScrollable(boolean isScrollable) {
		this.isScrollable = isScrollable;
	}
	
	
}
