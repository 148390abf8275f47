// Stand-in for the Baidu map SDK's Marker (com.baidu.mapapi.map): an icon at a position on the map.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private final float mAnchorX;
    private final float mAnchorY;

    Marker(LatLng position, BitmapDescriptor icon, float anchorX, float anchorY) {
        mPosition = position;
        mIcon = icon;
        mAnchorX = anchorX;
        mAnchorY = anchorY;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setIcon(BitmapDescriptor icon) {
        if (icon == null) {
            throw new IllegalArgumentException("marker's icon can not be null");
        }
        mIcon = icon;
        if (mMap != null) {
            mMap.invalidate();
        }
    }

    /** Whether a screen point falls on this marker's icon. */
    boolean contains(float x, float y, MapProjection projection) {
        Bitmap b = mIcon.mBitmap;
        PointF p = projection.toScreen(mPosition);
        float left = p.x - b.getWidth() * mAnchorX;
        float top = p.y - b.getHeight() * mAnchorY;
        return x >= left && x <= left + b.getWidth() && y >= top && y <= top + b.getHeight();
    }

    @Override
    void draw(Canvas canvas, MapProjection projection) {
        Bitmap b = mIcon.mBitmap;
        PointF p = projection.toScreen(mPosition);
        canvas.drawBitmap(b, p.x - b.getWidth() * mAnchorX, p.y - b.getHeight() * mAnchorY, null);
    }
}
