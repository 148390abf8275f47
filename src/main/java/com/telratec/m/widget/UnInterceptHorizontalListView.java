package com.telratec.m.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * HorizontalListView that keeps its touches: the parents (a pager or a scroll view) are told not
 * to intercept them.
 */
public class UnInterceptHorizontalListView extends HorizontalListView {

	public UnInterceptHorizontalListView(Context context) {
		super(context);
	}

	public UnInterceptHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (getParent() != null) {
			// This is sent on every event, not only the down, so the pager or scroll view never
			// takes the gesture away from the list.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}
}
