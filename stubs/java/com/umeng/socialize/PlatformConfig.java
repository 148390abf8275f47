// Stand-in for Umeng social's PlatformConfig (com.umeng.socialize): the app id and secret the app registers
// for each platform, kept by platform.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<SHARE_MEDIA, String[]> sConfigs = new EnumMap<>(SHARE_MEDIA.class);

    public static void setWeixin(String appId, String appSecret) {
        put(appId, appSecret, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
        put(appKey, appSecret, SHARE_MEDIA.SINA);
    }

    public static void setQQZone(String appId, String appKey) {
        put(appId, appKey, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
    }

    /** The id and secret given for a platform, or null. */
    public static synchronized String[] getConfig(SHARE_MEDIA platform) {
        return sConfigs.get(platform);
    }

    private static synchronized void put(String id, String secret, SHARE_MEDIA... platforms) {
        for (SHARE_MEDIA p : platforms) {
            sConfigs.put(p, new String[]{id, secret});
        }
    }
}
