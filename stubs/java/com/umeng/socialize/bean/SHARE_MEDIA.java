// Stand-in for Umeng social's SHARE_MEDIA (com.umeng.socialize.bean): the share and sign-in platforms,
// each with the package of the app that serves it on a device (none for SMS).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ("com.tencent.mobileqq"),
    QZONE("com.tencent.mobileqq"),
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    SINA("com.sina.weibo"),
    SMS(null),
    RENREN("com.renren.mobile.android");

    private final String mPackage;

    SHARE_MEDIA(String pkg) {
        mPackage = pkg;
    }

    /** The package of the platform's app, or null when the platform needs none. */
    public String getAppPackage() {
        return mPackage;
    }
}
