/*
 * Builds a repeating frame animation from six drawable resources, played forward and then back so
 * each cycle ends where it began.
 */
package com.telratec.m.drawable;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.telratec.m.R;

public class DrawableWinningCat extends AnimationDrawable implements Animatable {

	private Context mContext;

	public DrawableWinningCat(Context context) {
		super();
		mContext = context;
		// Frames must be added before playback. All of them come from the context passed to the
		// constructor.
		createBitmaps();
		// Passing false makes the sequence loop rather than stop on its last frame once started.
		this.setOneShot(false);
	}

	private void createBitmaps() {

		Drawable bit1 = mContext.getResources().getDrawable(R.drawable.xsj_anim_winning_1);
		Drawable bit2 = mContext.getResources().getDrawable(R.drawable.xsj_anim_winning_2);
		Drawable bit3 = mContext.getResources().getDrawable(R.drawable.xsj_anim_winning_3);
		Drawable bit4 = mContext.getResources().getDrawable(R.drawable.xsj_anim_winning_4);
		Drawable bit5 = mContext.getResources().getDrawable(R.drawable.xsj_anim_winning_5);
		Drawable bit6 = mContext.getResources().getDrawable(R.drawable.xsj_anim_winning_6);

		this.addFrame(bit1, 200);
		this.addFrame(bit2, 200);
		this.addFrame(bit3, 200);
		this.addFrame(bit4, 200);
		this.addFrame(bit5, 200);
		this.addFrame(bit6, 200);
		// Frames 5 down to 1 replay the sequence in reverse, giving eleven frames of 200 ms, or
		// 2.2 s per cycle. Because the loop restarts on frame 1 right after ending on it, frame 1
		// stays on screen for 400 ms.
		this.addFrame(bit5, 200);
		this.addFrame(bit4, 200);
		this.addFrame(bit3, 200);
		this.addFrame(bit2, 200);
		this.addFrame(bit1, 200);
	}

}
