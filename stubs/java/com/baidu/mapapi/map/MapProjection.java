// Part of the Baidu map stand-in (com.baidu.mapapi.map): Web Mercator projection of the map's current
// status onto a view of a given size.
package com.baidu.mapapi.map;

import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

final class MapProjection {
    private final double mWorldSize;
    private final double mCenterX;
    private final double mCenterY;
    private final float mHalfWidth;
    private final float mHalfHeight;

    MapProjection(MapStatus status, int width, int height) {
        mWorldSize = 256 * Math.pow(2, status.zoom);
        LatLng c = status.target != null ? status.target : new LatLng(0, 0);
        mCenterX = worldX(c);
        mCenterY = worldY(c);
        mHalfWidth = width / 2f;
        mHalfHeight = height / 2f;
    }

    PointF toScreen(LatLng p) {
        return new PointF((float) (worldX(p) - mCenterX) + mHalfWidth, (float) (worldY(p) - mCenterY) + mHalfHeight);
    }

    private double worldX(LatLng p) {
        return (p.longitude + 180) / 360 * mWorldSize;
    }

    private double worldY(LatLng p) {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, p.latitude)));
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * mWorldSize;
    }
}
