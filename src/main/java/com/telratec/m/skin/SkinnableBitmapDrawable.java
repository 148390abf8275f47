package com.telratec.m.skin;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A bitmap drawable made from a skin file; its BitmapState is what the skin's preload cache hands
 * to Resources, which builds a new drawable from it for every use.
 */
public class SkinnableBitmapDrawable extends BitmapDrawable
{
	public SkinnableBitmapDrawable(Resources res, Bitmap bitmap)
	{
		super(res, bitmap);
	}

	public static class BitmapState extends Drawable.ConstantState
	{
		private final Bitmap mBitmap;

		public BitmapState(Bitmap bitmap)
		{
			mBitmap = bitmap;
		}

		@Override
		public Drawable newDrawable()
		{
			// Every drawable made here shares mBitmap. Recycling it breaks all of them.
			return new SkinnableBitmapDrawable(null, mBitmap);
		}

		@Override
		public Drawable newDrawable(Resources res)
		{
			return new SkinnableBitmapDrawable(res, mBitmap);
		}

		@Override
		public int getChangingConfigurations()
		{
			// Reports no configuration dependence, so Resources keeps this state across
			// configuration changes.
			return 0;
		}
	}
}
