// Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics). Nothing is sent anywhere: events,
// timed events and page durations are counted in memory and written to the log; flush logs the counts.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private static final Map<String, Integer> sCounts = new TreeMap<>();
    private static final Map<String, Long> sEventStarts = new HashMap<>();
    private static final Map<String, Long> sResumeTimes = new HashMap<>();
    private static boolean sActivityDurationTrack = true;

    public static synchronized void onEvent(Context context, String eventId) {
        count(eventId);
        Log.i(TAG, "event " + eventId + " channel=" + AnalyticsConfig.sChannel);
    }

    public static synchronized void onEvent(Context context, String eventId, String label) {
        count(eventId + ":" + label);
        Log.i(TAG, "event " + eventId + " label=" + label + " channel=" + AnalyticsConfig.sChannel);
    }

    public static synchronized void onEventBegin(Context context, String eventId) {
        sEventStarts.put(eventId, System.currentTimeMillis());
    }

    public static synchronized void onEventEnd(Context context, String eventId) {
        Long start = sEventStarts.remove(eventId);
        if (start != null) {
            count(eventId);
            Log.i(TAG, "event " + eventId + " duration=" + (System.currentTimeMillis() - start) + "ms");
        }
    }

    public static synchronized void onResume(Context context) {
        if (sActivityDurationTrack) {
            sResumeTimes.put(context.getClass().getName(), System.currentTimeMillis());
        }
    }

    public static synchronized void onPause(Context context) {
        Long start = sResumeTimes.remove(context.getClass().getName());
        if (start != null) {
            Log.i(TAG, "page " + context.getClass().getSimpleName() + " duration="
                    + (System.currentTimeMillis() - start) + "ms");
        }
    }

    public static synchronized void openActivityDurationTrack(boolean open) {
        sActivityDurationTrack = open;
    }

    /**
     * This only writes a log line, whereas the SDK fetches the app's online parameters from the
     * analytics server.
     */
    public static void updateOnlineConfig(Context context) {
        Log.i(TAG, "updateOnlineConfig: no online parameters here");
    }

    /**
     * The counts are only logged and are never cleared or sent, whereas the SDK's flush uploads
     * its cached data.
     */
    public static synchronized void flush(Context context) {
        Log.i(TAG, "flush " + sCounts);
    }

    private static void count(String key) {
        Integer n = sCounts.get(key);
        sCounts.put(key, n == null ? 1 : n + 1);
    }
}
