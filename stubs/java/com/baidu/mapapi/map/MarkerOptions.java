// Stand-in for the Baidu map SDK's MarkerOptions (com.baidu.mapapi.map).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    public enum MarkerAnimateType {
        none, drop
    }

    LatLng mPosition;
    BitmapDescriptor mIcon;
    int mZIndex;
    int mPeriod = 20;
    float mAnchorX = 0.5f;
    float mAnchorY = 1.0f;
    MarkerAnimateType mAnimateType = MarkerAnimateType.none;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        mZIndex = zIndex;
        return this;
    }

    public MarkerOptions period(int period) {
        mPeriod = period;
        return this;
    }

    public MarkerOptions anchor(float anchorX, float anchorY) {
        mAnchorX = anchorX;
        mAnchorY = anchorY;
        return this;
    }

    public MarkerOptions animateType(MarkerAnimateType type) {
        mAnimateType = type;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (mPosition == null) {
            throw new IllegalArgumentException("marker's position can not be null");
        }
        if (mIcon == null) {
            throw new IllegalArgumentException("marker's icon can not be null");
        }
        // Period and animation type are kept but not passed on, so a drop marker appears at once,
        // without the SDK's drop animation.
        Marker marker = new Marker(mPosition, mIcon, mAnchorX, mAnchorY);
        marker.mZIndex = mZIndex;
        return marker;
    }
}
