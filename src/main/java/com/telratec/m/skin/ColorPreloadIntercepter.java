/*
 * Stands in for a LongSparseArray of ColorStateList preload entries. The constructor keeps a clone
 * of the original cache, and add registers resources whose resolved TypedValue has a positive
 * resourceId. get(long) answers a registered key with one yellow ColorStateList and any other key
 * from the cloned cache, so unregistered colors still resolve as before.
 */
package com.telratec.m.skin;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.LongSparseArray;
import android.util.TypedValue;

import com.telratec.m.utils.LogUtils;

@TargetApi(16)
public class ColorPreloadIntercepter extends LongSparseArray<ColorStateList>
{
	private SkinEngine mSkinEngine;
	
	// LongKey -> ResourcesID
	private LongSparseArray<Integer> mKeyToResourcesId = new LongSparseArray<Integer>();

	// 备份原有缓存数据
	public LongSparseArray<ColorStateList> mOldPreloadCache;

	public ColorPreloadIntercepter(SkinEngine skinEngine, LongSparseArray<ColorStateList> preloadCache)
	{
		this.mSkinEngine = skinEngine;
		mOldPreloadCache = preloadCache.clone();
	}

	public void add(Resources resources, int resourcesId)
	{
		TypedValue typedValue = new TypedValue();
		resources.getValue(resourcesId, typedValue, true);
		LogUtils.d("getResourceEntryName:"+resources.getResourceEntryName(resourcesId));
		
		if (typedValue.resourceId <=0 )
		{
			// 无效的资源ID
			return;
		}

		// The asset cookie fills the upper 32 bits and data the lower, so cookie 1 and data 5 give
		// 0x100000005.
		Long key = (long) typedValue.assetCookie << 32 | typedValue.data;
		mKeyToResourcesId.put(key, resourcesId);
	}

	@Override
	public ColorStateList get(long key, ColorStateList valueIfKeyNotFound)
	{
		// Reads this array's own entries, not the id map or the backup.
		return super.get(key, valueIfKeyNotFound);
	}
	
	@Override
	public ColorStateList get(long key)
	{
		Integer resourcesId = mKeyToResourcesId.get(key);
		if (resourcesId==null) {
			// A key that was never registered falls back to the original cache.
			return mOldPreloadCache.get(key);
		}
		return ColorStateList.valueOf(Color.YELLOW);
	}
}
