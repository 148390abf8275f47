/*
 * Keeps favorite videos as one Gson JSON list in a private SharedPreferences file. Every method
 * reads the whole list, changes it and writes it back with commit. Membership is decided by
 * VideoInfo.equals through List.contains and removeAll. New favorites go to the front, and
 * deletions post an EventRefreshContent with an empty string.
 */
package com.telratec.m.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telratec.m.event.EventRefreshContent;
import com.telratec.m.model.VideoInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏视频列表的本地存储
 */
public class FavoriteVideoListHelper {

	/**
	 * MY_FAVORITE_VIDEO names the preference file and MY_FAVORITE_VIDEO_KEY the single entry
	 * holding the JSON list.
	 */
	public static final String MY_FAVORITE_VIDEO = "favorite_video_list";
	public static final String MY_FAVORITE_VIDEO_KEY = "favorite_video_list_key";
	
	
    /**
     * Returns null, not an empty list, when nothing is stored or the JSON cannot be parsed; a
     * parse failure is only printed.
     */
    public static List<VideoInfo> getVideoList(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MY_FAVORITE_VIDEO, Context.MODE_PRIVATE);
        String data = sp.getString(MY_FAVORITE_VIDEO_KEY, "");
        Log.d("xsj", "getMyChannelList:" + data);
        List<VideoInfo> videoInfoList = null;
        if (!data.equals("")) {
            try {

                Gson gson = new Gson();
                videoInfoList = gson.fromJson(data, new TypeToken<List<VideoInfo>>() {
                }.getType());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return videoInfoList;
    }

    /**
     * A video equal to a stored one is ignored. Otherwise it is inserted at index 0, so the list
     * runs newest first, and commit writes synchronously.
     */
    public static void saveVideolList(Context context, VideoInfo videoInfo) {
        List<VideoInfo> videoInfoList = getVideoList(context);
        if (videoInfoList == null) {
            videoInfoList = new ArrayList<VideoInfo>();
        } else {
            if (videoInfoList.contains(videoInfo)) {
                return;
            }
        }

        videoInfoList.add(0, videoInfo);
        Gson gson = new Gson();
        String data = gson.toJson(videoInfoList);
        Log.d("xsj", "saveMyChannelList:" + data);
        SharedPreferences sp = context.getSharedPreferences(MY_FAVORITE_VIDEO, Context.MODE_PRIVATE);
        sp.edit().putString(MY_FAVORITE_VIDEO_KEY, data).commit();

    }

    /**
     * Nothing happens when no list is stored. Otherwise the list is rewritten and the refresh
     * event posted even when the video was not in it.
     */
    public static void deleteFromVideoList(Context context, VideoInfo videoInfo) {
        List<VideoInfo> videoInfoList = getVideoList(context);
        if (videoInfoList != null) {
            if (videoInfoList.contains(videoInfo)) {
                videoInfoList.remove(videoInfo);
            }

            Gson gson = new Gson();
            String data = gson.toJson(videoInfoList);
            SharedPreferences sp = context.getSharedPreferences(MY_FAVORITE_VIDEO, Context.MODE_PRIVATE);
            sp.edit().putString(MY_FAVORITE_VIDEO_KEY, data).commit();
            EventRefreshContent event = new EventRefreshContent("");
            EventBus.getDefault().post(event);
        }
    }

    /**
     * All work, including the event, is skipped when there is no stored list or the given list is
     * null or empty; removeAll drops every equal entry, duplicates included.
     */
    public static void deleteFromVideoList(Context context, List<VideoInfo> videoInfoList2) {
        List<VideoInfo> videoInfoList = getVideoList(context);
        if (videoInfoList != null && videoInfoList2 != null && !videoInfoList2.isEmpty()) {
            videoInfoList.removeAll(videoInfoList2);
            Gson gson = new Gson();
            String data = gson.toJson(videoInfoList);
            SharedPreferences sp = context.getSharedPreferences(MY_FAVORITE_VIDEO, Context.MODE_PRIVATE);
            sp.edit().putString(MY_FAVORITE_VIDEO_KEY, data).commit();
            EventRefreshContent event = new EventRefreshContent("");
            EventBus.getDefault().post(event);
        }
    }

    /**
     * False when nothing is stored.
     */
    public static Boolean isInVideoList(Context context, VideoInfo videoInfo) {
        List<VideoInfo> videoInfoList = getVideoList(context);
        if (videoInfoList == null) {
            return false;
        } else if (videoInfoList.contains(videoInfo)) {
            return true;
        } else {
            return false;
        }
    }
	
}
