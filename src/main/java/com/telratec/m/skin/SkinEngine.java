/*
 * Swaps an Android skin in and out of Resources through reflection, using one lazily created
 * shared instance. init stores the Resources, puts a DrawablePreloadIntercepter into the static
 * sPreloadedDrawables field and reads the saved skin name. initResourceId registers a fixed list
 * of drawables, then clears the instance drawable cache. loadConstantState decodes a registered
 * drawable from the skin directory. unInit clears that cache again and writes the intercepter's
 * saved cache back. Skin names live in the SKIN_DATA preferences.
 */
package com.telratec.m.skin;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.LongSparseArray;
import android.util.TypedValue;

import com.telratec.m.R;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * 皮肤引擎
 *
 */
@TargetApi(16)
public class SkinEngine
{
	private static SkinEngine instances = null;
	
	private Resources mResources;
	
	private DrawablePreloadIntercepter drawablePreloadIntercepter;
	
	private ColorPreloadIntercepter colorPreloadIntercepter;
	
	private ColorDrawablePreloadIntercepter colorDrawablePreloadIntercepter;
	
	private String mSkinPath = "";
	
	/**
	 * Creates the instance on the first call and returns that same one after.
	 */
	public static SkinEngine getInstances() {
		if (instances == null) {
			instances = new SkinEngine();
		}
		return instances;
	}
	
	/**
	 * mResources must be set before initIntercepter and later calls, and mSkinPath is read only
	 * here, so a newly saved skin takes effect only after init runs again.
	 */
	public void init(Resources resources){
		this.mResources = resources;
		initIntercepter(resources);
		mSkinPath = getSkinPath();
	}
	
	public Resources getResources() {
		return mResources;
	}

	/**
	 * 使用代理缓存替换系统的Drawable预加载缓存
	 */
	@SuppressWarnings("unchecked")
	private void initIntercepter(Resources resources)
	{
		try
		{
			// sPreloadedDrawables is static, so the resources argument given to get is ignored.
			Field drawableCacheField = Resources.class.getDeclaredField("sPreloadedDrawables");
			drawableCacheField.setAccessible(true);
			Object object = drawableCacheField.get(resources);

			// When the field holds an array of caches, both slots are replaced in place by one
			// intercepter. It is built before the slots are overwritten, so it is handed the
			// original caches.
			if (object instanceof LongSparseArray[])
			{
				LongSparseArray[] preloadArray = (LongSparseArray[]) object;
				drawablePreloadIntercepter = new DrawablePreloadIntercepter(this, preloadArray);
				preloadArray[0] = drawablePreloadIntercepter;
				preloadArray[1] = drawablePreloadIntercepter;
			}
			else if (object instanceof LongSparseArray)
			{
				// When the field holds a single cache, that cache is wrapped twice in a new array
				// for the constructor, and the field itself is then set to the intercepter.
				LongSparseArray preloadArray = (LongSparseArray) object;
				LongSparseArray[] array = new LongSparseArray[] { preloadArray, preloadArray };
				drawablePreloadIntercepter = new DrawablePreloadIntercepter(this, array);
				drawableCacheField.set(resources, drawablePreloadIntercepter);
				array[0] = drawablePreloadIntercepter;
				array[1] = drawablePreloadIntercepter;
			}
		}
		catch (IllegalArgumentException e)
		{
			// Failures are only logged; drawablePreloadIntercepter then stays null, and
			// addResource(Resources, int) does nothing.
			LogUtils.e("e=====1=================" + e.getMessage());
		}
		catch (NoSuchFieldException e)
		{
			LogUtils.e("e=====2=================" + e.getMessage());
		}
		catch (IllegalAccessException e)
		{
			LogUtils.e("e=====3=================" + e.getMessage());
		}	
		
	}
	
	/**
	 * Resolves the id to its packaged file path and keeps the name after the last slash. It then
	 * builds skin dir + mSkinPath + "/" + name. For example, "res/drawable-hdpi/a.png" with skin
	 * "blue" reads "blue/a.png" under the skin dir. Any IOException, including a missing file,
	 * yields null.
	 */
	public Drawable.ConstantState loadConstantState(int id)
	{
		SkinnableBitmapDrawable.BitmapState mBitmapState = null;
		try
		{
			TypedValue value = new TypedValue();
			mResources.getValue(id, value, true);
			String filePath = value.string.toString();
			String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
			String skinPath = GlobalData.getSkinDir()+mSkinPath+"/"+fileName;
			InputStream is =  new FileInputStream(skinPath);
			try
			{
				// Passing the resource's TypedValue lets the decoder scale the bitmap by that
				// resource's density.
				Bitmap bitmap = BitmapFactory.decodeResourceStream(mResources, value, is, new Rect(), null);
				mBitmapState = new SkinnableBitmapDrawable.BitmapState(bitmap);
			}
			finally
			{
				// The finally block closes the stream whether or not decoding succeeds.
				is.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return mBitmapState;
	}
	
	/**
	 * Registers the drawable with the intercepter, or does nothing if it was not installed.
	 */
	public void addResource(Resources res,int id) {
		if (drawablePreloadIntercepter!=null) {
			drawablePreloadIntercepter.add(res, id);
		}
	}
	
	/**
	 * Does nothing while colorPreloadIntercepter is null.
	 */
	public void addResource(int id) {
		if (colorPreloadIntercepter!=null) {
			colorPreloadIntercepter.add(mResources, id);
		}
	}
	
	public void initResourceId() {
		//初始化需要替换的图片资源
		addResource(mResources,R.drawable.tab_game_nor);
		addResource(mResources,R.drawable.tab_game_sel);
		addResource(mResources,R.drawable.tab_find_nor);
		addResource(mResources,R.drawable.tab_find_sel);
		addResource(mResources,R.drawable.tab_sns_nor);
		addResource(mResources,R.drawable.tab_sns_sel);
		addResource(mResources,R.drawable.tab_user_nor);
		addResource(mResources,R.drawable.tab_user_sel);
		addResource(mResources,R.drawable.default_portrait);

		addResource(mResources,R.drawable.xsj_icon_image_default);
		addResource(mResources,R.drawable.xsj_bg_activity_content);
		addResource(mResources,R.drawable.xsj_bg_sns_forum);
		addResource(mResources,R.drawable.net_error_icon);
		
		addResource(mResources,R.drawable.loading_icon_1);
		addResource(mResources,R.drawable.loading_icon_2);
		addResource(mResources,R.drawable.loading_icon_3);
		addResource(mResources,R.drawable.loading_icon_4);
		addResource(mResources,R.drawable.loading_icon_5);
		addResource(mResources,R.drawable.loading_icon_6);
		addResource(mResources,R.drawable.loading_icon_7);
		addResource(mResources,R.drawable.loading_icon_8);
		addResource(mResources,R.drawable.loading_icon_9);
		addResource(mResources,R.drawable.loading_icon_10);
		addResource(mResources,R.drawable.loading_icon_11);
		addResource(mResources,R.drawable.loading_icon_12);
		addResource(mResources,R.drawable.loading_icon_13);
		addResource(mResources,R.drawable.loading_icon_14);
		addResource(mResources,R.drawable.loading_icon_15);
		addResource(mResources,R.drawable.loading_icon_16);
		addResource(mResources,R.drawable.loading_icon_17);
		addResource(mResources,R.drawable.loading_icon_18);
		addResource(mResources,R.drawable.loading_icon_19);
		addResource(mResources,R.drawable.loading_icon_20);
		addResource(mResources,R.drawable.loading_icon_21);
		addResource(mResources,R.drawable.loading_icon_22);
		addResource(mResources,R.drawable.loading_icon_23);
		addResource(mResources,R.drawable.loading_icon_24);
		addResource(mResources,R.drawable.loading_icon_25);
		addResource(mResources,R.drawable.loading_icon_26);
		addResource(mResources,R.drawable.loading_icon_27);
		addResource(mResources,R.drawable.loading_icon_28);
		addResource(mResources,R.drawable.loading_icon_29);
		addResource(mResources,R.drawable.loading_icon_30);
		addResource(mResources,R.drawable.cat_down);
		addResource(mResources,R.drawable.cat_letgo);
		addResource(mResources,R.drawable.cat_refreshing);
		addResource(mResources,R.drawable.xsj_channel_search_no_data);
		//签到图片
		addResource(mResources,R.drawable.xsj_user_check_no);
		addResource(mResources,R.drawable.xsj_user_check_yes);
		//点赞
		addResource(mResources,R.drawable.praise_icon_sel);
		addResource(mResources,R.drawable.xsj_bt_reply_lick_s);
		
		// Clearing the drawable cache after registration stops lookups from being served by
		// drawables cached before the ids were added.
		run();
	}
	
	public void run() {
		clearDrawableCache();
	}

	public void unInit()
	{
		clearDrawableCache();
		
		try
		{
			Field drawableCacheField = mResources.getClass().getDeclaredField("sPreloadedDrawables");
			drawableCacheField.setAccessible(true);
			// Passing null works because the field is static; the cache is cleared first and then
			// the saved preload cache is restored.
			drawableCacheField.set(null, drawablePreloadIntercepter.mOldPreloadCache);
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}	
	}

	/**
	 * 清除Drawable缓存
	 */
	private void clearDrawableCache()
	{
		try
		{
			// Only a LongSparseArray value is cleared; any other type is left as it is.
			Field drawableCacheField = mResources.getClass().getDeclaredField("mDrawableCache");
			drawableCacheField.setAccessible(true);
			Object obj = drawableCacheField.get(mResources);
			if (obj instanceof LongSparseArray)
			{
				LongSparseArray<WeakReference<Drawable.ConstantState>> drawableCache = (LongSparseArray<WeakReference<Drawable.ConstantState>>) obj;
				drawableCache.clear();
			}
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
	}
	
	public static String getSkinPath() {
		// Stores the skin name under "SKIN" in the private SKIN_DATA preferences, with an empty
		// default.
		SharedPreferences mPreferences = GlobalData.application.getSharedPreferences("SKIN_DATA", Context.MODE_PRIVATE);
		return mPreferences.getString("SKIN", "");
	}
	
	public static void saveSkinPath(String skinPath) {
		SharedPreferences mPreferences = GlobalData.application.getSharedPreferences("SKIN_DATA", Context.MODE_PRIVATE);
		// commit writes synchronously, but mSkinPath in a running engine stays the same until init
		// reads it again.
		mPreferences.edit().putString("SKIN", skinPath).commit();
	}
	
	//获取当前选择的皮肤
	public static String getSkinSelect() {
		// Uses the separate "SKIN_SELECT" key in the same preferences file, independent of "SKIN".
		SharedPreferences mPreferences = GlobalData.application.getSharedPreferences("SKIN_DATA", Context.MODE_PRIVATE);
		return mPreferences.getString("SKIN_SELECT", "");
	}
	
	public static void saveSkinSelect(String skinPath) {
		SharedPreferences mPreferences = GlobalData.application.getSharedPreferences("SKIN_DATA", Context.MODE_PRIVATE);
		mPreferences.edit().putString("SKIN_SELECT", skinPath).commit();
	}
	
}
