package com.telratec.m.component;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Rounded rectangle background: filled with one colour and outlined with another.
 */
public class RoundRectDradable extends Drawable
{
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private int mRadius;

	public RoundRectDradable(int fillColor, int strokeColor)
	{
		mFillPaint.setStyle(Paint.Style.FILL);
		mFillPaint.setColor(fillColor);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeWidth(1);
		mStrokePaint.setColor(strokeColor);
	}

	public void setRadius(int radius)
	{
		mRadius = radius;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas)
	{
		// The outline is drawn half a pixel inside the bounds so that it is not clipped.
		mRect.set(getBounds());
		mRect.inset(0.5f, 0.5f);
		canvas.drawRoundRect(mRect, mRadius, mRadius, mFillPaint);
		canvas.drawRoundRect(mRect, mRadius, mRadius, mStrokePaint);
	}

	@Override
	public void setAlpha(int alpha)
	{
		mFillPaint.setAlpha(alpha);
		mStrokePaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{
		mFillPaint.setColorFilter(cf);
		mStrokePaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}
}
