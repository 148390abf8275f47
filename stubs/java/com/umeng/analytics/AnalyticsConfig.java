// Stand-in for Umeng analytics' AnalyticsConfig (com.umeng.analytics): the channel that MobclickAgent's
// log lines carry.
package com.umeng.analytics;

public class AnalyticsConfig {
    static volatile String sChannel = "";

    public static void setChannel(String channel) {
        sChannel = channel == null ? "" : channel;
    }

    public static String getChannel() {
        return sChannel;
    }
}
