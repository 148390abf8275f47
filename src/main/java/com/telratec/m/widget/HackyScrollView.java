/*
 * ScrollView whose scrolling can be switched off with setLocked. While it is locked, it neither
 * intercepts its children's touches nor handles touches itself, so the gesture stays with the
 * inner view.
 */
package com.telratec.m.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that can be locked, e.g. while a banner inside it is swiped.
 */
public class HackyScrollView extends ScrollView {

	/**
	 * False by default, so a new view scrolls normally.
	 */
	private boolean isLocked;

	public HackyScrollView(Context context) {
		super(context);
	}

	public HackyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLocked(boolean locked) {
		isLocked = locked;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !isLocked && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isLocked) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
