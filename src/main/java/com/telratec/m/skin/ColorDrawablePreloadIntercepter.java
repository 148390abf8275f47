/*
 * Stands in for a LongSparseArray of drawable constant states and keeps a clone of the cache it
 * was built from. add maps a key made from a resource's asset cookie and data back to its id,
 * skipping values with no file name or an .xml file. get uses neither its key nor the map: each
 * call returns a constant state that builds a ColorDrawable of one fixed parsed color.
 */
package com.telratec.m.skin;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.LongSparseArray;
import android.util.TypedValue;

@TargetApi(16)
public class ColorDrawablePreloadIntercepter extends LongSparseArray<Drawable.ConstantState>
{
	private SkinEngine mSkinEngine;
	
	// LongKey -> ResourcesID
	private LongSparseArray<Integer> mKeyToResourcesId = new LongSparseArray<Integer>();

	// 备份原有缓存数据
	public LongSparseArray<Drawable.ConstantState> mOldPreloadCache;

	public ColorDrawablePreloadIntercepter(SkinEngine skinEngine, LongSparseArray<Drawable.ConstantState> preloadCache)
	{
		this.mSkinEngine = skinEngine;
		// clone makes a shallow copy, so later changes to the passed cache do not reach this
		// backup.
		mOldPreloadCache = preloadCache.clone();
	}

	public void add(Resources resources, int resourcesId)
	{
		TypedValue typedValue = new TypedValue();
		resources.getValue(resourcesId, typedValue, true);

		if (typedValue.string == null || typedValue.string.toString().endsWith(".xml"))
		{
			// 没有文件名或是xml drawable
			return;
		}

		Long key = (long) typedValue.assetCookie << 32 | typedValue.data;
		mKeyToResourcesId.put(key, resourcesId);
	}

	@Override
	public Drawable.ConstantState get(long key)
	{
		 return new Drawable.ConstantState()
		{

			@Override
			public Drawable newDrawable()
			{
				return new ColorDrawable(Color.parseColor("#ff0000"));
			}

			@Override
			public int getChangingConfigurations()
			{
				// Returning 0 reports that no configuration change invalidates these drawables.
				return 0;
			}
		};
	}
}
