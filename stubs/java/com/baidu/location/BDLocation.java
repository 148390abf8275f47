// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location): one location fix.
package com.baidu.location;

public class BDLocation {
    private final double mLatitude;
    private final double mLongitude;
    private final float mRadius;
    private final float mDirection;
    private final long mTime;

    public BDLocation(double latitude, double longitude, float radius, float direction, long time) {
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
        mDirection = direction;
        mTime = time;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /** The accuracy radius in metres. */
    public float getRadius() {
        return mRadius;
    }

    /** The heading in degrees. */
    public float getDirection() {
        return mDirection;
    }

    public long getTime() {
        return mTime;
    }
}
