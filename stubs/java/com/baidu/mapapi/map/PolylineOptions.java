// Stand-in for the Baidu map SDK's PolylineOptions (com.baidu.mapapi.map): a line through points, as a
// route overlay draws a route.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    List<LatLng> mPoints = new ArrayList<>();
    int mColor = 0xFF3A86FF;
    int mWidth = 5;
    int mZIndex;

    public PolylineOptions() {
    }

    public PolylineOptions points(List<LatLng> points) {
        mPoints = new ArrayList<>(points);
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions width(int width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions zIndex(int zIndex) {
        mZIndex = zIndex;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (mPoints.size() < 2) {
            throw new IllegalArgumentException("when you add polyline, you must at least supply 2 points");
        }
        Polyline polyline = new Polyline(mPoints, mColor, mWidth);
        polyline.mZIndex = mZIndex;
        return polyline;
    }
}
