// Stand-in for the deep-link SDK's MWConfiguration (com.lorvirex): the settings MagicWindowSDK starts with.
package com.lorvirex;

import android.content.Context;

public class MWConfiguration {
    final Context mContext;
    String mChannel;
    boolean mDebug;
    int mSharePlatform;

    public MWConfiguration(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public MWConfiguration setChannel(String channel) {
        mChannel = channel;
        return this;
    }

    public MWConfiguration setDebugModel(boolean debug) {
        mDebug = debug;
        return this;
    }

    public MWConfiguration setSharePlatform(int sharePlatform) {
        mSharePlatform = sharePlatform;
        return this;
    }

    public Context getContext() {
        return mContext;
    }

    public String getChannel() {
        return mChannel;
    }

    public boolean isDebug() {
        return mDebug;
    }
}
