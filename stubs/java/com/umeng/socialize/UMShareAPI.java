// Stand-in for Umeng social's UMShareAPI (com.umeng.socialize): platform sign-in through the device's own
// apps. isInstall asks the PackageManager for the platform's app. doOauthVerify starts that app: QQ and Weibo
// answer through onActivityResult (request codes 11101 and 32973), WeChat through the app's
// wxapi.WXEntryActivity (WXCallbackActivity). An answer with RESULT_OK (WeChat: errCode 0) completes with the
// answer's string extras as the data map; a cancel cancels; anything else is an error.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    public static final int ACTION_AUTHORIZE = 0;
    private static final int REQUEST_QQ = 11101;
    private static final int REQUEST_SINA = 32973;
    private static final int REQUEST_OTHER = 10103;
    private static final int WEIXIN_USER_CANCEL = -2;

    private static UMShareAPI sInstance;

    private SHARE_MEDIA mAuthPlatform;
    private UMAuthListener mAuthListener;
    private int mAuthRequestCode;

    private UMShareAPI() {
    }

    /**
     * The context is ignored and the one instance holds nothing but the pending sign-in.
     */
    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        String pkg = platform.getAppPackage();
        if (pkg == null) {
            return true;
        }
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String pkg = platform.getAppPackage();
        Intent launch = pkg == null ? null : activity.getPackageManager().getLaunchIntentForPackage(pkg);
        if (!isInstall(activity, platform) || launch == null) {
            listener.onError(platform, ACTION_AUTHORIZE, new IllegalStateException(platform + " is not installed"));
            return;
        }
        mAuthPlatform = platform;
        mAuthListener = listener;
        if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            mAuthRequestCode = -1;
            activity.startActivity(launch);
        } else {
            mAuthRequestCode = platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE ? REQUEST_QQ
                    : platform == SHARE_MEDIA.SINA ? REQUEST_SINA : REQUEST_OTHER;
            activity.startActivityForResult(launch, mAuthRequestCode);
        }
    }

    /**
     * Only the result of the sign-in that doOauthVerify started is handled here, so share results
     * never arrive, whereas the SDK also delivers QQ and Weibo share results through this call.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mAuthListener == null || mAuthRequestCode < 0 || requestCode != mAuthRequestCode) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            finishAuth(0, toMap(data.getExtras()), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            finishAuth(WEIXIN_USER_CANCEL, null, null);
        } else {
            finishAuth(resultCode, null, "authorisation failed: " + resultCode);
        }
    }

    /** The WeChat answer, as WXCallbackActivity received it. */
    public void onWeixinResp(int errCode, String errStr, Bundle extras) {
        if (mAuthListener == null || mAuthRequestCode >= 0) {
            return;
        }
        finishAuth(errCode, toMap(extras), errStr);
    }

    private void finishAuth(int errCode, Map<String, String> data, String error) {
        SHARE_MEDIA platform = mAuthPlatform;
        UMAuthListener listener = mAuthListener;
        mAuthPlatform = null;
        mAuthListener = null;
        if (errCode == 0) {
            listener.onComplete(platform, ACTION_AUTHORIZE, data);
        } else if (errCode == WEIXIN_USER_CANCEL) {
            listener.onCancel(platform, ACTION_AUTHORIZE);
        } else {
            listener.onError(platform, ACTION_AUTHORIZE, new IllegalStateException(error));
        }
    }

    private static Map<String, String> toMap(Bundle extras) {
        Map<String, String> map = new HashMap<>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) {
                    map.put(key, String.valueOf(value));
                }
            }
        }
        return map;
    }
}
