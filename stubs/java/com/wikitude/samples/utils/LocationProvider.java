// Stand-in for the Wikitude sample LocationProvider (com.wikitude.samples.utils): wraps a Baidu
// LocationClient (itself a stand-in on the device's LocationManager) that runs between onResume and onPause.
package com.wikitude.samples.utils;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

public class LocationProvider {
    public LocationClient mLocationClient;

    public LocationProvider(Context context, BDLocationListener listener) {
        mLocationClient = new LocationClient(context);
        mLocationClient.registerLocationListener(listener);
    }

    public void onResume() {
        mLocationClient.start();
    }

    public void onPause() {
        mLocationClient.stop();
    }
}
