// Stand-in for the Baidu map SDK initializer (com.baidu.mapapi): keeps the application context that the
// other map stand-ins (BitmapDescriptorFactory) read resources from.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}
