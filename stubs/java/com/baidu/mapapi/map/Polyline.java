// Stand-in for the Baidu map SDK's Polyline (com.baidu.mapapi.map): a line drawn through points.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {
    private final List<LatLng> mPoints;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    Polyline(List<LatLng> points, int color, int width) {
        mPoints = points;
        mPaint.setColor(color);
        mPaint.setStrokeWidth(width);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    @Override
    void draw(Canvas canvas, MapProjection projection) {
        PointF last = null;
        for (LatLng p : mPoints) {
            PointF s = projection.toScreen(p);
            if (last != null) {
                canvas.drawLine(last.x, last.y, s.x, s.y, mPaint);
            }
            last = s;
        }
    }
}
