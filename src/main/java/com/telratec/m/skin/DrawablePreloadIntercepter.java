package com.telratec.m.skin;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.LongSparseArray;
import android.util.TypedValue;

/**
 * Stands in for the framework's preloaded drawable cache (keyed by assetCookie << 32 | data):
 * registered image resources are served from the skin when the skin has a file for them; every
 * other key, and a registered one without a skin file, comes from the original caches.
 */
@TargetApi(16)
public class DrawablePreloadIntercepter extends LongSparseArray<Drawable.ConstantState>
{
	private SkinEngine mSkinEngine;

	// LongKey -> ResourcesID
	private LongSparseArray<Integer> mKeyToResourcesId = new LongSparseArray<Integer>();

	// The original caches, one per layout direction (both the same cache before API 18).
	private LongSparseArray<Drawable.ConstantState>[] mBackup;

	/**
	 * 备份原有缓存数据: what the static field held, for SkinEngine.unInit to put back. A copy of
	 * the array when there were two caches (the array itself gets this intercepter in both slots),
	 * or the single cache that SkinEngine wrapped into an array of the same cache twice.
	 */
	public Object mOldPreloadCache;

	@SuppressWarnings("unchecked")
	public DrawablePreloadIntercepter(SkinEngine skinEngine, LongSparseArray[] preloadArray)
	{
		this.mSkinEngine = skinEngine;
		// A cache shared by both layout directions sits in both slots.
		mBackup = new LongSparseArray[] { preloadArray[0], preloadArray[1] };
		mOldPreloadCache = preloadArray[0] == preloadArray[1] ? preloadArray[0] : preloadArray.clone();
	}

	public void add(Resources resources, int resourcesId)
	{
		TypedValue typedValue = new TypedValue();
		resources.getValue(resourcesId, typedValue, true);

		// An .xml value is a compiled drawable, not an image file, so no skin file can stand in
		// for it. A null string means there is no file path.
		if (typedValue.string == null || typedValue.string.toString().endsWith(".xml"))
		{
			// 没有文件名或是xml drawable
			return;
		}

		// Same key form as the framework cache: the cookie goes in the high 32 bits and data in
		// the low bits. For example, cookie 2 with data 0x10 gives 0x0000000200000010.
		Long key = (long) typedValue.assetCookie << 32 | typedValue.data;
		mKeyToResourcesId.put(key, resourcesId);
	}

	@Override
	public Drawable.ConstantState get(long key)
	{
		Integer resourcesId = mKeyToResourcesId.get(key);
		if (resourcesId != null)
		{
			Drawable.ConstantState skinState = mSkinEngine.loadConstantState(resourcesId);
			if (skinState != null)
			{
				return skinState;
			}
		}
		for (LongSparseArray<Drawable.ConstantState> cache : mBackup)
		{
			// A null slot is skipped, and the first cache that holds the key wins.
			Drawable.ConstantState state = cache == null ? null : cache.get(key);
			if (state != null)
			{
				return state;
			}
		}
		return null;
	}
}
