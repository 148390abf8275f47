package com.telratec.m.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView for pages of a ViewPager: a touch stream that ListView cannot follow (pointer index out
 * of range after a multi-touch handed over by the pager) is dropped instead of crashing.
 */
public class HackyListView extends ListView {

	public HackyListView(Context context) {
		super(context);
	}

	public HackyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			// Only IllegalArgumentException is swallowed; returning false leaves the event to the
			// parent.
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			// The failing event is dropped, and other exceptions still propagate.
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}
}
