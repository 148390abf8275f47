// Stand-in for Umeng social's UMImage (com.umeng.socialize.media): the image of a share, from a URL, a
// drawable resource, a bitmap, a file or bytes.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage {
    private final Object mSource;
    private String mTitle;
    private String mTargetUrl;

    public UMImage(Context context, String url) {
        mSource = url;
    }

    public UMImage(Context context, int resId) {
        mSource = resId;
    }

    public UMImage(Context context, Bitmap bitmap) {
        mSource = bitmap;
    }

    public UMImage(Context context, File file) {
        mSource = file;
    }

    public UMImage(Context context, byte[] data) {
        mSource = data;
    }

    public Object getSource() {
        return mSource;
    }

    /** The image's URL when it was made from one, else null. */
    public String asUrl() {
        return mSource instanceof String ? (String) mSource : null;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }
}
