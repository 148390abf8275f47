// Stand-in for the deep-link SDK's MLink (com.lorvirex): routes an incoming link to a registered callback.
// The link's key is its last path segment, else its host; a key nobody registered goes to the default
// callback. The callback gets the link's query parameters. A link that comes before any route that takes it
// (a cold start) is kept, and routed on the main thread once such a route or the default is registered.
package com.lorvirex;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lorvirex.mlink.MLinkCallback;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MLink {
    private static MLink sInstance;

    private final Context mContext;
    private final Map<String, MLinkCallback> mCallbacks = new HashMap<>();
    private MLinkCallback mDefault;
    private Uri mPending;

    private MLink(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized MLink getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MLink(context);
        }
        return sInstance;
    }

    public void registerDefault(MLinkCallback callback) {
        mDefault = callback;
        routePending();
    }

    public void register(String key, MLinkCallback callback) {
        mCallbacks.put(key, callback);
        routePending();
    }

    /** After the registrations that run with this one, so that the link finds its own route before the default. */
    private void routePending() {
        if (mPending != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Uri uri = mPending;
                    mPending = null;
                    router(uri);
                }
            });
        }
    }

    public void router(Uri uri) {
        if (uri == null) {
            return;
        }
        MLinkCallback callback = null;
        if (uri.getLastPathSegment() != null) {
            callback = mCallbacks.get(uri.getLastPathSegment());
        }
        if (callback == null && uri.getHost() != null) {
            callback = mCallbacks.get(uri.getHost());
        }
        if (callback == null) {
            callback = mDefault;
        }
        if (callback == null) {
            mPending = uri;
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        callback.execute(params, uri, mContext);
    }
}
