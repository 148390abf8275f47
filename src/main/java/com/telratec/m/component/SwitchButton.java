/*
 * Draws a toggle switch on top of CompoundButton. The checked state and enabled flag kept by the
 * base class choose the track colour, the side the knob sits on and the alpha, all read in onDraw.
 * The setChecked and setEnabled overrides call invalidate so each change is redrawn. onMeasure
 * asks for 50 by 30 dp plus padding.
 */
package com.telratec.m.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换，选中时轨道为主题色、圆钮在右侧；禁用时半透明。
 */
public class SwitchButton extends CompoundButton
{
	private static final int COLOR_ON = Color.parseColor("#33c2be");
	private static final int COLOR_OFF = Color.parseColor("#dddddd");

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	/**
	 * Display density, read once in the constructor; it turns the dp sizes in onMeasure and the
	 * knob inset in onDraw into pixels.
	 */
	private final float density;

	public SwitchButton(Context context)
	{
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		setClickable(true);
		setFocusable(true);
		// No box or text of CompoundButton's own; the switch is drawn in onDraw.
		setButtonDrawable(null);
		setBackgroundDrawable(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// resolveSize keeps the wanted size unless the parent's spec is EXACTLY or an AT_MOST
		// limit smaller than it; e.g. at density 2 with no padding the wish is 100 by 60 px.
		int width = Math.round(50 * density) + getPaddingLeft() + getPaddingRight();
		int height = Math.round(30 * density) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void setChecked(boolean checked)
	{
		super.setChecked(checked);
		invalidate();
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Track height is capped at three fifths of the width so a tall view still gets a pill
		// shape; a 100 by 80 px content area gives a 60 px track, which the next step centres
		// vertically.
		float trackHeight = Math.min(height, width / 5 * 3);
		top += (height - trackHeight) / 2;
		float radius = trackHeight / 2;
		int alpha = isEnabled() ? 255 : 100;

		mPaint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		mPaint.setAlpha(alpha);
		mRect.set(left, top, left + width, top + trackHeight);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);

		float inset = 2 * density;
		// When checked the knob's centre sits one radius in from the right edge, otherwise from
		// the left; its radius is reduced by the 2 dp inset so a ring of track shows around it.
		float cx = isChecked() ? left + width - radius : left + radius;
		mPaint.setColor(Color.WHITE);
		mPaint.setAlpha(alpha);
		canvas.drawCircle(cx, top + radius, radius - inset, mPaint);
	}
}
