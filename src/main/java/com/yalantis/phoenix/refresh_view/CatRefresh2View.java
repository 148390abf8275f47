/*
 * Draws the pull-to-refresh header as a cat image plus either a status text or a spinning loading
 * image. The parent view reports drag progress through setPercent and refresh status through
 * setParentRefreshing. Together these set state 0 (pulling), 1 (past the threshold) or 2
 * (refreshing), which picks both the cat drawable and the text. While refreshing or past the
 * threshold, an endless Animation on the parent view acts as a frame ticker that advances the
 * loading image's rotation angle and invalidates this drawable.
 */
package com.yalantis.phoenix.refresh_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.telratec.m.R;
import com.yalantis.phoenix.PullToRefreshView;

@SuppressLint("NewApi")
public class CatRefresh2View extends BaseRefreshView {
	private int mScreenWidth;
    private int mTop;
    private PullToRefreshView mParent;
    /**
     * Indexed by state, so state must stay within 0 to 2; all three images share the first image's
     * size.
     */
    private Drawable mCats[];
    private Drawable mLoading;
    private int mCatW = 47, mCatH = 47;
    private int mLoadingW,mLoadingH;
    private int index=0;
    private int INDEX_Max = 359;
    /**
     * With infinite repeats this duration means the animation never finishes; it is used only for
     * its per-frame applyTransformation callbacks.
     */
    private static final int ANIMATION_DURATION = Integer.MAX_VALUE;
	private float mPercent = 0.0f;
	private long time;
    private Animation mAnimation;
    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    private int state = 0;//0:下拉刷新,1:释放立即刷新,2正在刷新
    private Matrix matrix;
    private String downText = "下拉刷新";
    private String maxText = "松开看看";
    private String loadingText = "正在加载";
    private int SPACE = 30;
    private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius = 10f;
    private boolean isRefreshing = false;
	private boolean isParentRefreshing = false;
    
	public CatRefresh2View(Context context,PullToRefreshView view) {
		super(context, view);
		mCats = new Drawable[3];
		mParent = view;
		matrix = new Matrix();
		mPaintInactive.setColor(Color.GRAY);
        mPaintActive.setColor(Color.WHITE);
		initiateDimens();
        createBitmaps();
        setupAnimations();
	}

	private void initiateDimens() {
        mScreenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // The total drag distance is the header height: draw shifts the canvas down by it, and
        // drawCat offsets back up.
        mTop = mParent.getTotalDragDistance();
    }
	  
	private void createBitmaps() {
		mLoading = getContext().getApplicationContext().getResources()
        .getDrawable(R.drawable.pull_to_refresh_loading);
		mLoadingW = mLoading.getIntrinsicWidth();
        mLoadingH = mLoading.getIntrinsicHeight();
        mLoading.setBounds(new Rect(0, 0, mLoadingW, mLoadingH));
        
		mCats[0] = getContext().getApplicationContext().getResources()
        .getDrawable(R.drawable.cat_down);
		mCatW = mCats[0].getIntrinsicWidth();
        mCatH = mCats[0].getIntrinsicHeight();
        mCats[0].setBounds(new Rect(0, 0, mCatW, mCatH));
        
        mCats[1] = getContext().getApplicationContext().getResources()
        .getDrawable(R.drawable.cat_letgo);
        mCats[1].setBounds(new Rect(0, 0, mCatW, mCatH));
        
        mCats[2] = getContext().getApplicationContext().getResources()
        .getDrawable(R.drawable.cat_refreshing);
        mCats[2].setBounds(new Rect(0, 0, mCatW, mCatH));
    }

	@Override
	public void setPercent(float percent, boolean invalidate) {
		setPercent(percent);
		if(isParentRefreshing){
			state = 2;
			if(!isRefreshing){
				start();
			}
		}else{
			// Reaching the threshold (percent 1.0 or more) starts the ticker once; dropping back
			// below stops it and returns to state 0.
			if (percent >= 1.0f) {
				state = 1;
				if(!isRefreshing)
					start();
			}else {
		        if(isRefreshing)
		        	stop();
				state = 0;
				if (invalidate) {
					setRotate(percent);
				}
			}
		}
	}
	
	@Override
	public void offsetTopAndBottom(int offset) {
		this.invalidateSelf();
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
        float catPercent = mPercent;
        if (catPercent > 1.0f) {
            catPercent = 1.0f;
        }
        String text = "";
        switch(state) {
	        case 0://下拉刷新
	        	text = downText;
	        	break;
	        case 1://释放立即刷新
	        	text = maxText;
	        	break;
	        case 2://正在刷新
	        	text = loadingText;
	        	break;
        }
        // Text width is estimated as font size times character count. With mCatH 47 the size is
        // 14.1, so four characters take 56.4, and left centers the cat plus text without counting
        // the SPACE gap.
        float textsize = mCatH*0.3f;
        float textWidth = textsize*text.length();
        float left = (mScreenWidth - mCatW - textWidth)/2;
        // The cat moves down as the pull grows: net of the canvas shift, its y is (mTop - mCatH) *
        // percent / 2. With mTop 120 and mCatH 47 that is 18.25 at half pull and 36.5 at full
        // pull, where its center reaches mTop/2.
        float top = -mTop + (mTop*catPercent)/2 - (mCatH*catPercent)/2;
        float origX = mCatW + left + SPACE;
        float origY = top + mCatH/2;
        matrix.postTranslate(left, top);
        canvas.save();
        canvas.translate(left, top);
        mCats[state].draw(canvas);
        canvas.restore();
        if(state == 2) {
	        // The loading image is centered vertically on the cat and placed one loading-width
	        // right of origX, rotating index degrees about its own center.
	        float loadTop = top + (mCatH-mLoadingH)/2;
	        canvas.save();
	        canvas.rotate(index, origX+mLoadingW+mLoadingW/2, loadTop+mLoadingH/2);
    		canvas.translate((origX+mLoadingW), loadTop);
            mLoading.draw(canvas);
            canvas.restore();
        } else {
        	mPaintInactive.setTextSize(textsize);
        	Paint.FontMetricsInt fontMatrixInt = mPaintInactive.getFontMetricsInt();
        	// Subtracting half of top plus bottom from origY centers the text's glyph box
        	// vertically on the cat's middle.
        	float baseline = (origY + (fontMatrixInt.top - fontMatrixInt.bottom) / 2 - fontMatrixInt.top);
        	canvas.drawText(text, origX, baseline, mPaintInactive);
        }
      }
	  
	  
	public void setPercent(float percent) {
		mPercent = percent;
	}
	
	public void setRotate(float rotate) {
		invalidateSelf();
	}
	
	@Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // The height is always forced to the cat height, ignoring the requested bottom.
        super.setBounds(left, top, right, mCatH + top);
    }

	@Override
	public void setAlpha(int alpha) {
		
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		
	}

	@Override
	public int getOpacity() {
		return -3;
	}

	@Override
	public boolean isRunning() {
		return false;
	}

	@Override
	public void start() {
		mAnimation.reset();
		isRefreshing = true;
		mParent.startAnimation(mAnimation);
	}

	@Override
	public void stop() {
		mParent.clearAnimation();
		isRefreshing = false;
	}
	
	private void setupAnimations() {
        mAnimation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // Steps advance at most once per 20 ms; time starts at 0, so the first frame
                // always steps.
                if ((System.currentTimeMillis() - time)>20) {
	                // index climbs 0, 20, ... 340, 360, then resets to 0 because 360 exceeds
	                // INDEX_Max, so 360 and 0 show the same angle.
	                if(index > INDEX_Max){
	                	index  = 0;
	                }else {
	                	index += 20;
	                }
	                invalidateSelf();
	                time = System.currentTimeMillis();
                }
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
		// Ending a refresh resets the spinner angle and the state, so the next pull starts from
		// the pulling image.
		if(!isRefreshing){
			index = 0;
			state = 0;
		}
	}

}
