// Stand-in for the deep-link SDK's Session (com.lorvirex): automatic session tracking. A session starts
// when the first of the app's activities starts and ends when the last one stops; its length is logged.
package com.lorvirex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Session {
    private static boolean sTracking;

    public static synchronized void setAutoSession(Context context) {
        if (sTracking || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        sTracking = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    private int mStarted;
                    private long mSessionStart;

                    @Override
                    public void onActivityStarted(Activity activity) {
                        if (mStarted++ == 0) {
                            mSessionStart = System.currentTimeMillis();
                        }
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        if (mStarted > 0 && --mStarted == 0) {
                            Log.i("Session", "session length " + (System.currentTimeMillis() - mSessionStart) + "ms");
                        }
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                });
    }
}
