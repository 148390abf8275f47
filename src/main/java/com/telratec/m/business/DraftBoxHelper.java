/*
 * Keeps a list of drafts as one JSON string stored in a cache table under a single key. Each
 * operation loads the whole list with Gson, changes it, and writes the whole list back. Drafts are
 * matched by their id field.
 */
package com.telratec.m.business;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telratec.m.dao.CacheDBHelper;
import com.telratec.m.dao.CacheData;
import com.telratec.m.model.ModeContext;
import com.telratec.m.utils.CachKey;

import java.util.ArrayList;
import java.util.List;

public class DraftBoxHelper {
	/**
	 * Example: with stored drafts [a, b], saving b' gives [a, b'] with its position kept, and
	 * saving a new c gives [a, b, c].
	 */
	public static void saveDraft(Context context,ModeContext mode){
		List<ModeContext> data = null;
		boolean flag =false;
		CacheData cache = getCacheData(context, CachKey.INPUT_CONTEXT_DRAFT);
		if(cache!=null){
			data = new Gson().fromJson(cache.getValue(), new TypeToken<ArrayList<ModeContext>>(){}.getType());
			for (int i = 0; i < data.size(); i++) {
				ModeContext mc = data.get(i);
				// Every stored draft needs a non-null id, or equals throws here.
				if(mc.id.equals(mode.id)){
					flag = true;
					data.set(i, mode);
					break;
				}
			}
		}
		if (flag) { //草稿已存在，已替换
			saveDraftList(context,data);
		}else{
			// data is still null only when no cache row exists yet, so the first draft starts a
			// fresh list.
			if(data==null){
				data = new ArrayList<ModeContext>();
			}
			data.add(mode);
			saveDraftList(context,data);
		}
	}
	
	public static void saveDraftList(Context context,List<ModeContext> dataList){
		String string = new Gson().toJson(dataList);
		saveCacheData(context, CachKey.INPUT_CONTEXT_DRAFT, string);
	}
	
	/**
	 * Removes only the first draft whose id matches. When nothing matches, or nothing is cached,
	 * nothing is written back.
	 */
	public static void deleteDraft(Context context,ModeContext mode){
		CacheData cache = getCacheData(context, CachKey.INPUT_CONTEXT_DRAFT);
		List<ModeContext> data = null;
		boolean flag = false;
		if(cache!=null){
			data = new Gson().fromJson(cache.getValue(), new TypeToken<ArrayList<ModeContext>>(){}.getType());
			for (int i = 0; i < data.size(); i++) {
				ModeContext mc = data.get(i);
				if(mc.id.equals(mode.id)){
					flag = true;
					data.remove(i);
					break;
				}
			}
		}
		
		
		if (flag) { //只有删除了草稿才保存
			saveDraftList(context,data);
		}

	}
	/**
	 * Returns null rather than an empty list when nothing is cached; getCount turns that into 0.
	 */
	public static List<ModeContext> getDraftList(Context context){
		List<ModeContext> data = null;
		CacheData cache = getCacheData(context, CachKey.INPUT_CONTEXT_DRAFT);
		if(cache!=null){
			data  = new Gson().fromJson(cache.getValue(), new TypeToken<ArrayList<ModeContext>>(){}.getType());
		}
		return data;
	}
	public static int getCount(Context context){
		List<ModeContext> data = getDraftList(context);
		return data!=null?data.size():0;
	}
	protected static CacheData getCacheData(Context context, long id) {
		return CacheDBHelper.getInstance(context).loadCacheData(id);
	}
	/**
	 * @param id
	 * @param Value
	 * @return True is saved, False nothing done.
	 */
	protected static boolean saveCacheData(Context context, long id, String Value) {
		CacheData cache = getCacheData(context, id);
		// Skips the database write when the stored string is identical. For example, saving an
		// unchanged list returns false.
		if (cache != null && cache.getValue().equals(Value)) {
			return false;
		}
		CacheDBHelper.getInstance(context).saveCacheData(new CacheData(id, Value));
		return true;
	}
	
}
