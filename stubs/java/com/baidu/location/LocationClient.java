// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location): takes its fixes from the
// device's own LocationManager (GPS and network providers) and hands each one to its listeners on the
// main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    /**
     * Updates are always requested every second. In the Baidu SDK, the interval is instead set
     * through LocationClientOption's scan span.
     */
    private static final long INTERVAL_MS = 1000;

    private final LocationManager mLocationManager;
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private boolean mStarted;

    private final LocationListener mSystemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            BDLocation bd = toBD(location);
            for (BDLocationListener l : new ArrayList<>(mListeners)) {
                l.onReceiveLocation(bd);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        if (mStarted || mLocationManager == null) {
            return;
        }
        mStarted = true;
        for (String provider : providers()) {
            try {
                mLocationManager.requestLocationUpdates(provider, INTERVAL_MS, 0f, mSystemListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission for this provider, or the device lacks it.
            }
        }
    }

    public void stop() {
        if (!mStarted) {
            return;
        }
        mStarted = false;
        try {
            mLocationManager.removeUpdates(mSystemListener);
        } catch (SecurityException e) {
            // Nothing was registered.
        }
    }

    /** The most recent fix any provider has, or null. */
    public BDLocation getLastKnownLocation() {
        if (mLocationManager == null) {
            return null;
        }
        Location best = null;
        for (String provider : providers()) {
            try {
                Location l = mLocationManager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission for this provider, or the device lacks it.
            }
        }
        return best == null ? null : toBD(best);
    }

    private List<String> providers() {
        List<String> list = new ArrayList<>();
        List<String> all = mLocationManager.getAllProviders();
        for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (all != null && all.contains(p)) {
                list.add(p);
            }
        }
        return list;
    }

    private static BDLocation toBD(Location l) {
        return new BDLocation(l.getLatitude(), l.getLongitude(), l.getAccuracy(), l.getBearing(), l.getTime());
    }
}
