/*
 * Draws a pull-to-refresh header made of one frame from a 16-bitmap cat sequence, scaled by the
 * pull percent, beside a prompt text chosen by a state code. The parent calls setPercent, which
 * sets that state and starts or stops an endless Animation on the parent view. Each
 * applyTransformation call of that Animation advances the frame index and requests a redraw. draw
 * moves the canvas down by the total drag distance, and drawCat lays out the bitmap and text from
 * mPercent. setParentRefreshing(false) resets the frame and state so the next pull begins fresh.
 */
package com.yalantis.phoenix.refresh_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.baoyz.widget.R;
import com.yalantis.phoenix.PullToRefreshView;

@SuppressLint("NewApi")
public class CatRefreshView extends BaseRefreshView implements Animatable {
	/**
	 * With infinite repeats this duration means the animation never ends on its own; frames
	 * advance once per applyTransformation call, not by elapsed time.
	 */
	private static final int ANIMATION_DURATION = Integer.MAX_VALUE;

	private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
	
	private Animation mAnimation;
	
	private Matrix matrix;

	/**
	 * Replaced in createBitmaps by the last frame's width and used as the frame's side length in
	 * layout and bounds.
	 */
	private int mCatWH = 47;

	private float mPercent = 0.0f;

	private float mRotate = 0.0f;

	private int index = 0;
	
	private String downText = "下拉获取更多内容";
	
	private String maxText = "松开看看精彩内容";
	
	private String loadingText = "正在加载最新内容";
	
	/**
	 * 0 means pulling below the threshold, 1 means at or past full drag, and 2 means the parent is
	 * refreshing; it selects the prompt text.
	 */
	private int state = 0;
	
	private int mScreenWidth;
	
	private int SPACE = 30;

	private Bitmap mCats[] = new Bitmap[16];

	private PullToRefreshView mParent;
	
	private boolean isRefreshing = false;
	
	private int mTop;
	
	private boolean isParentRefreshing = false;
	
	private Paint paint = new Paint();

	public CatRefreshView(Context context, PullToRefreshView parent) {
		super(context, parent);
		paint.setAntiAlias(true);
		paint.setColor(Color.GRAY);
		mParent = parent;
		matrix = new Matrix();
		initiateDimens();
		createBitmaps();
		setupAnimations();
	}

	private void initiateDimens() {
		mScreenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		// Read once at construction, so later changes to the drag distance are not picked up.
		mTop = mParent.getTotalDragDistance();
	}

	private void createBitmaps() {
		mCats[0] = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tou0001);
		mCats[1] = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tou0002);
		mCats[2] = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tou0003);
		mCats[3] = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tou0004);
		mCats[4] = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tou0005);
		mCats[5] = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tou0006);
		mCats[6] = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tou0007);
		mCats[7] = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tou0008);
		mCats[8] = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tou0009);
		mCats[9] = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tou0010);
		mCats[10] = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tou0011);
		mCats[11] = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tou0012);
		mCats[12] = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tou0013);
		mCats[13] = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tou0014);
		mCats[14] = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tou0015);
		mCats[15] = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tou0016);
		mCatWH = mCats[15].getWidth();
	}

	@Override
	public void setPercent(float percent, boolean invalidate) {
		// Parent refreshing takes precedence over the percent; the isRefreshing guard keeps
		// repeated calls from resetting a running animation.
		setPercent(percent);
		if (isParentRefreshing) {
			state = 2;
			if (!isRefreshing) 
				start();
		} else if (percent >= 1.0) {
			state = 1;
			if (!isRefreshing) 
				start();
		} else {
			if (isRefreshing)
				stop();
			state = 0;
			// Redraws only when the caller asks; otherwise the new percent shows on the next draw.
			if (invalidate)
				setRotate(percent);
		}
	}

	@Override
	public void offsetTopAndBottom(int offset) {
		// The offset is ignored because position comes from mPercent and mTop, so only a redraw is
		// needed.
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		final int saveCount = canvas.save();
		canvas.translate(0, mTop);
		drawCat(canvas);
		canvas.restoreToCount(saveCount);
	}

	private void drawCat(Canvas canvas) {
		matrix.reset();
		float per = mPercent;
		if (mRotate > 1.0)
			mRotate = 1.0f;
		if (per > 1.0)
			per = 1.0f;
		String text = "";
		switch (state) {
		case 0:
			text = downText;
			break;
		case 1:
			text = maxText;
			break;
		case 2:
			text = loadingText;
			break;
		}
		// Estimates each character as 0.8 of the frame size, matching the text size; e.g. mCatWH
		// 50 with 8 characters gives 320, and on a 1080px screen margin = (1080-40-320)/2 = 360.
		float tWidth = mCatWH*0.8f*text.length(); // 文本宽度
		float tHeight = mCatWH*0.8f;
		float margin = (mScreenWidth-mCatWH*0.8f-tWidth)/2; // 中间缓冲
		// Moves from -mTop at no pull toward the cap; e.g. mTop 200, mCatWH 50, per 1 gives
		// 100-200-25 = -125, exactly the cap, so the cat stops there.
		float y = mTop*per/2 - mTop - (mCatWH * per)/2;
		if (y > -mTop/2 - (mCatWH * per)/2) {
			y = -mTop/2 - (mCatWH * per)/2;
		}
		float x = (mCatWH*0.8f) + margin + SPACE;
		// Centers a text box of height tHeight against the scaled cat height.
		float y1 = y + (mCatWH * per - tHeight)/2;
		// Scaling before translating keeps the translation itself unscaled.
		matrix.postScale(per, per);
		matrix.postTranslate(margin, y);
		canvas.drawBitmap(mCats[index], matrix, null);
		paint.setTextSize(tHeight);
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		// vertically center the text next to the cat
		float textBaseY = y1 + (tHeight - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
		canvas.drawText(text, x, textBaseY, paint);
	}

	public void setPercent(float percent) {
		mPercent = percent;
	}

	public void setRotate(float rotate) {
		mRotate = rotate;
		invalidateSelf();
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// Bounds height is forced to the frame size from top, regardless of the requested bottom.
		super.setBounds(left, top, right, top + mCatWH);
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {

	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public boolean isRunning() {
		return false;
	}

	@Override
	public void start() {
		// Reset so that a restart after stop begins a fresh run on the parent.
		mAnimation.reset();
		isRefreshing = true;
		mParent.startAnimation(mAnimation);
	}

	@Override
	public void stop() {
		// Clearing the parent's animation stops applyTransformation calls, freezing the current
		// frame.
		mParent.clearAnimation();
		isRefreshing = false;
	}

	private void setupAnimations() {
		mAnimation = new Animation() {
			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {
				// Cycles index through 0..15: at 15 the check is true and index returns to 0,
				// matching the 16 frames.
				if (index > 14) {
					index = 0;
				} else {
					index += 1;
				}
				invalidateSelf();
			}
		};
		mAnimation.setRepeatCount(Animation.INFINITE);
		mAnimation.setRepeatMode(Animation.RESTART);
		mAnimation.setInterpolator(LINEAR_INTERPOLATOR);
		mAnimation.setDuration(ANIMATION_DURATION);
	}

	@Override
	public void setParentRefreshing(boolean isRefreshing) {
		isParentRefreshing = isRefreshing;
		// Resets only when refreshing ends, so the next pull starts at frame 0 with the pulling
		// prompt.
		if(!isRefreshing) {
			index = 0;
			state = 0;
		}
	}

}
