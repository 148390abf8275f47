// Stand-in for the Crasheye crash-report SDK: init records the app key and installs an uncaught-exception
// handler that logs the crash and hands it on to the previous handler. Nothing is sent anywhere.
package com.xsj.crasheye;

import android.content.Context;
import android.util.Log;

public class Crasheye {
    private static final String TAG = "Crasheye";
    private static String sAppKey;

    public static void init(Context context, String appKey) {
        if (sAppKey != null) {
            return;
        }
        sAppKey = appKey;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.e(TAG, "crash in " + t.getName() + " (" + sAppKey + ")", e);
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }
}
