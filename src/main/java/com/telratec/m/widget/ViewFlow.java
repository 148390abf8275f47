package com.telratec.m.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.prirara.view.viewflow.AutoScrollViewFlow;

/**
 * 首页横幅：自动翻页的ViewFlow，带圆点指示器。
 * A looping adapter (count Integer.MAX_VALUE) is started in the middle with setSelection; the
 * indicator shows the position modulo setScreenSize.
 */
public class ViewFlow extends AutoScrollViewFlow {

	private CircleFlowIndicator mIndicator;
	/**
	 * This stays 0 until setScreenSize is called, so an indicator attached earlier shows no dots.
	 */
	private int mScreenSize;
	private ViewTouchListener mViewTouchListener;

	public ViewFlow(Context context) {
		super(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The number of real items, i.e. the dots the indicator shows.
	 */
	public void setScreenSize(int screenSize) {
		mScreenSize = screenSize;
		if (mIndicator != null) {
			mIndicator.setCount(screenSize);
		}
	}

	public int getViewsCount() {
		return mScreenSize;
	}

	public void setFlowIndicator(CircleFlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		// The indicator gets the current count and position whichever of the two setters runs
		// first. flowIndicator must not be null.
		flowIndicator.setCount(mScreenSize);
		flowIndicator.onSwitched(getSelectedItemPosition());
	}

	public void setOnViewTouchListener(ViewTouchListener listener) {
		mViewTouchListener = listener;
	}

	@Override
	protected void onTouchStateChanged(boolean touching) {
		// Both listeners lock the outer scrolling when told false, so false is sent while the
		// finger is down and true once it is lifted.
		if (mViewTouchListener != null) {
			mViewTouchListener.setTouchState(!touching);
		}
	}

	@Override
	protected void onFlowSwitched(View view, int position) {
		// super runs first, then the indicator gets the same raw position.
		super.onFlowSwitched(view, position);
		if (mIndicator != null) {
			mIndicator.onSwitched(position);
		}
	}

	@Override
	protected void onFlowScrolled(int position, float offset, int offsetPixels) {
		super.onFlowScrolled(position, offset, offsetPixels);
		if (mIndicator != null) {
			// The indicator follows the drag continuously, not only on switches.
			mIndicator.onScrolled(position, offset);
		}
	}

	public interface ViewTouchListener {
		/**
		 * isTouched is false while a finger is on the flow and true once it is lifted (the
		 * implementors lock the page's scrolling on false).
		 */
		void setTouchState(boolean isTouched);
	}
}
