// Stand-in for Umeng social's ShareAction (com.umeng.socialize): shares through the device's own apps.
// SMS opens the messaging app; other platforms send an ACTION_SEND text to the platform's app when it is
// installed. The listener hears onResult once the platform's app has been started, onError otherwise.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;
    private String mText;
    private String mTitle;
    private String mTargetUrl;
    private UMImage mMedia;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        mTitle = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        mMedia = media;
        return this;
    }

    public void share() {
        if (mPlatform == null) {
            return;
        }
        String body = body();
        Intent intent;
        if (mPlatform == SHARE_MEDIA.SMS) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", body);
        } else {
            if (!UMShareAPI.get(mActivity).isInstall(mActivity, mPlatform)) {
                fail(new IllegalStateException(mPlatform + " is not installed"));
                return;
            }
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage(mPlatform.getAppPackage());
            intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            fail(e);
            return;
        }
        if (mListener != null) {
            mListener.onResult(mPlatform);
        }
    }

    private String body() {
        StringBuilder sb = new StringBuilder();
        // Only an image made from a URL reaches the share, and only as that URL in the text;
        // images from a resource, bitmap, file or bytes are dropped, whereas the SDK sends the
        // image itself.
        for (String part : new String[]{mTitle, mText, mTargetUrl, mMedia == null ? null : mMedia.asUrl()}) {
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    private void fail(Throwable t) {
        if (mListener != null) {
            mListener.onError(mPlatform, t);
        }
    }
}
