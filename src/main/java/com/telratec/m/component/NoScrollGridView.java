package com.telratec.m.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView that is as high as all its rows, for grids inside lists and scroll views.
 * setLocked(true) makes it ignore drags; a tap that hits no item goes to the
 * OnTouchBlankPositionListener.
 */
public class NoScrollGridView extends GridView
{
	private boolean isLocked;
	private OnTouchBlankPositionListener mTouchBlankPosListener;

	public NoScrollGridView(Context context)
	{
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The largest AT_MOST height makes the grid measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	public void setLocked(boolean locked)
	{
		isLocked = locked;
	}

	public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener)
	{
		mTouchBlankPosListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (isLocked && ev.getActionMasked() == MotionEvent.ACTION_MOVE)
		{
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (mTouchBlankPosListener != null && isEnabled()
				&& event.getActionMasked() == MotionEvent.ACTION_UP
				&& pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION)
		{
			super.onTouchEvent(event);
			return mTouchBlankPosListener.onTouchBlankPosition();
		}
		return super.onTouchEvent(event);
	}

	public interface OnTouchBlankPositionListener
	{
		/**
		 * Called when a touch ends where there is no item; the return value is the touch result.
		 */
		boolean onTouchBlankPosition();
	}
}
