/*
 * Shows a TextView as a button with progress, drawing a rounded background, a left-to-right
 * progress fill clipped to that shape, and the centered text on top. setProgress takes 0 to 100
 * and schedules a redraw.
 */
package com.telratec.m.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telratec.m.R;
import com.telratec.m.utils.DensityUtil;

public class ProgressTextView extends TextView {

	private Paint mPaint = new Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
	private int mProgressColor;
	private int mBackgrounColor;
	private Rect bounds;
	private int progress;// 进度(0~100之间 )
	private RectF rectF;
	private int radius;
	private PorterDuffXfermode pdxf;

	public ProgressTextView(Context context) {
		this(context, null);
	}

	public ProgressTextView(Context context, AttributeSet attr) {
		super(context, attr);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
		mProgressColor = context.getResources().getColor(
				R.color.password_button_progress);
		mBackgrounColor = context.getResources().getColor(
				R.color.password_button_bg);
		radius = DensityUtil.dip2px(context, 5);
		pdxf = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
		bounds = new Rect();
		rectF = new RectF(0,0,0,0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The offscreen layer lets the SRC_IN fill composite only against the rounded rectangle
		// drawn inside it, which keeps the fill within the rounded corners.
		int sc = canvas.saveLayer(0, 0, getMeasuredWidth(),
				getMeasuredHeight(), null,
				Canvas.ALL_SAVE_FLAG);

		mPaint.setColor(mBackgrounColor);
		rectF.right = getMeasuredWidth();
        rectF.bottom = getMeasuredHeight();
		canvas.drawRoundRect(rectF, radius, radius, mPaint);
		if (progress > 0) {
			mPaint.setXfermode(pdxf);
			// Example: progress 40 on a 300 px wide view fills up to x = 120.
			float pf = progress * 0.01f;
			float right = pf * getMeasuredWidth();
			mPaint.setColor(mProgressColor);
			canvas.drawRect(0, 0, right, getMeasuredHeight(), mPaint);
			mPaint.setXfermode(null);
		}

		// The text is drawn again because the background covers what super.onDraw painted. It is
		// centred horizontally and offset down by half its bounds height.
		getPaint().getTextBounds(getText().toString(), 0, getText().length(),
				bounds);
		canvas.drawText(getText().toString(), getMeasuredWidth() / 2
				- bounds.width() / 2, getMeasuredHeight() / 2 + bounds.height()
				/ 2, getPaint());
		mPaint.reset();
		canvas.restoreToCount(sc);
	}

	/**
	 * postInvalidate lets this be called from a non-UI thread, such as a download progress
	 * handler.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}
}
