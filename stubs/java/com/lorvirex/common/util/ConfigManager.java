// Stand-in for the deep-link SDK's ConfigManager (com.lorvirex.common.util): the SDK's stored settings in
// SharedPreferences, opened by MagicWindowSDK.initSDK. Before that it holds nothing.
package com.lorvirex.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigManager {
    private static final String PREFS = "mw_config";
    private static final String KEY_DPLS = "dpls_response";
    private static final ConfigManager sInstance = new ConfigManager();

    private SharedPreferences mPrefs;

    public static void init(Context context) {
        sInstance.mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static ConfigManager getInstance() {
        return sInstance;
    }

    public String getCachedDplsResponse() {
        return mPrefs == null ? null : mPrefs.getString(KEY_DPLS, null);
    }
}
