/*
 * Draws a centered row of translucent white dots, one per page, with a solid white dot over the
 * current page that slides part of a step during a drag. The owner sets the count, reports drags
 * through onScrolled and reports settled pages through onSwitched. Positions beyond the count wrap
 * with modulo.
 */
package com.telratec.m.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横幅下方的圆点指示器：一个点一页，当前页的点为白色，随滑动移动。
 */
public class CircleFlowIndicator extends View {

	private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private final float mSpacing;
	private int mCount;
	private int mCurrent;
	private float mOffset;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mSpacing = 6 * density;
		mPaintActive.setColor(Color.WHITE);
		mPaintInactive.setColor(0x80ffffff);
	}

	public void setCount(int count) {
		mCount = Math.max(count, 0);
		// Keeps the current dot in range when the count shrinks; for example, dot 4 with a new
		// count of 3 becomes dot 1.
		mCurrent = mCount > 0 ? mCurrent % mCount : 0;
		requestLayout();
		invalidate();
	}

	public void onSwitched(int position) {
		mCurrent = mCount > 0 ? position % mCount : 0;
		mOffset = 0;
		invalidate();
	}

	public void onScrolled(int position, float offset) {
		if (mCount > 0) {
			mCurrent = position % mCount;
			// The last dot does not slide over to the first one; it jumps on the switch.
			mOffset = mCurrent == mCount - 1 ? 0 : offset;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example at density 2 with four pages: radius 6 px and spacing 12 px give 4 × 12 + 3 × 12
		// = 84 px, plus the horizontal padding.
		int width = (int) Math.ceil(mCount * 2 * mRadius + Math.max(mCount - 1, 0) * mSpacing) + getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// One page or none shows no dots.
		if (mCount <= 1) {
			return;
		}
		float step = 2 * mRadius + mSpacing;
		float total = mCount * 2 * mRadius + (mCount - 1) * mSpacing;
		// left is the first dot's center: the row is centered in the padded width, then shifted
		// right by one radius.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + mRadius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < mCount; i++) {
			canvas.drawCircle(left + i * step, cy, mRadius, mPaintInactive);
		}
		// With a 24 px step and a drag from page 1 at offset 0.5, the active dot sits 36 px right
		// of the first center.
		canvas.drawCircle(left + (mCurrent + mOffset) * step, cy, mRadius, mPaintActive);
	}
}
