/*
 * Draws an image over the normal ImageView content, scaled to the view's width, and moves it down
 * and up by redrawing itself every 10 ms until stopped. The offset mTop is in scaled units, so
 * each step of SPEED moves the image by SPEED times the scale in pixels. The sweep starts as soon
 * as the view is first drawn, since mStop begins false.
 */
package com.telratec.m.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AutoScanView extends ImageView {

	private Bitmap mScanBitmap;

	private float mLeft = 0;
	private float mTop = 0;

	private int mRoundConer = 15;
	
	/**
	 * 0 increases mTop each frame, moving the image down; 1 decreases it.
	 */
	private int mDeraction=0;  //0 top, 1 bottom

	private boolean mStop = false;
	
    private boolean isCirculation = false;


	private final static long MILLISECONDS = 10;

	public final static int SPEED = 10;

	public AutoScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoScanView(Context context) {
		super(context);
		init();
	}


	private void init() {
	}
	
	/**
	 * 是否循环
	 * @param isCirculation
	 */
	public void setIsCirculation(boolean isCirculation) {
        this.isCirculation = isCirculation;
    }

	/**
	 * Only acts when stopped, and the sweep resumes from wherever stopScanner left mTop.
	 */
	public void startScanner() {
		if (mStop) {
			mStop = false;
			invalidate();
		}
	}

	public void stopScanner() {
		if (!mStop) {
			// Resets to the start position, mRoundConer units from the top, moving down.
			mTop = mRoundConer;
			mDeraction=0;
			mStop = true;
			invalidate();
		}
	}
	
	public void setAutoScanImgResId(int resId){
		try{
			mScanBitmap=BitmapFactory.decodeResource(getContext().getResources(),resId);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void setAutoScanImgBitmap(Bitmap bitmap){
		mScanBitmap=bitmap;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawScaner(canvas);

		// Each frame advances the position and schedules the next redraw, which forms the 10 ms
		// animation loop. Once mStop is set, no further redraw is posted.
		if (!mStop) {
			startLogic(canvas.getWidth(), canvas.getHeight());
			postInvalidateDelayed(MILLISECONDS);
		}
	}

	private void startLogic(int width, int height) {
		if (mScanBitmap == null) {
			return;
		}
		switch(mDeraction){
		case 0:  //top
			// The view height is converted to scaled units, the same units as mTop.
			final float scale=(float)getWidth()/(float)mScanBitmap.getWidth();
			// Example: a view width of 300 and an image width of 150 give a scale of 2. With a
			// view height of 800 and an image height of 40, the turn point is 400 - 40 - 60 = 300
			// units. The test runs before the step, so the image goes one SPEED past it.
			if (mTop >= getHeight()/scale - mScanBitmap.getHeight() - mRoundConer*4) {
				mDeraction=1;
			}
			mTop += SPEED;
			break;
		case 1:  //bottom
			// At the top it turns down again; without circulation the sweep stops after one round
			// trip.
			if (mTop <= mRoundConer) {
				mDeraction=0;
				if(!isCirculation){
                    mStop = true;
                }
			}
			mTop -= SPEED;
			break;
		}
	}

	private void drawScaner(Canvas canvas) {
		if (mScanBitmap != null) {
			canvas.save();

			final float SCALE=(float)getWidth()/(float)mScanBitmap.getWidth();
			canvas.scale(SCALE,SCALE);
		
			canvas.drawBitmap(mScanBitmap,mLeft,mTop,null);
			
			canvas.restore();  
		}
	}

}
