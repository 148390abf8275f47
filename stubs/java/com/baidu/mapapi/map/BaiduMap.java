// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map): the state of one map (status, zoom
// limits, the device's location, overlays, marker clicks) that its MapView draws. No map tiles are drawn.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mView;
    private final List<Overlay> mOverlays = new ArrayList<>();
    private MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private int mMapType = MAP_TYPE_NORMAL;
    private float mMaxZoom = 21f;
    private float mMinZoom = 3f;
    private boolean mIndoorEnabled;
    private MyLocationConfiguration mLocationConfiguration;
    private boolean mMyLocationEnabled;
    private MyLocationData mLocationData;
    private OnMarkerClickListener mMarkerClickListener;

    BaiduMap(MapView view) {
        mView = view;
    }

    public void setMapType(int type) {
        // The type is only stored and the view redrawn, but drawing never reads it, unlike the
        // SDK, where the type switches the map's look.
        mMapType = type;
        invalidate();
    }

    public int getMapType() {
        return mMapType;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        if (max < min) {
            return;
        }
        mMaxZoom = max;
        mMinZoom = min;
        mStatus = new MapStatus(mStatus.target, clampZoom(mStatus.zoom));
        invalidate();
    }

    /**
     * This stub only stores the flag, and nothing in the map reads it, while the Baidu SDK uses it
     * to show indoor floor plans.
     */
    public void setIndoorEnable(boolean enable) {
        mIndoorEnabled = enable;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        mLocationConfiguration = configuration;
        invalidate();
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        mLocationData = data;
        invalidate();
    }

    public MyLocationData getLocationData() {
        return mLocationData;
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        MapStatus next = update.applyTo(mStatus);
        mStatus = new MapStatus(next.target, clampZoom(next.zoom));
        invalidate();
    }

    public Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            return null;
        }
        Overlay overlay = options.createOverlay();
        overlay.mMap = this;
        mOverlays.add(overlay);
        invalidate();
        return overlay;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    void removeOverlay(Overlay overlay) {
        mOverlays.remove(overlay);
        invalidate();
    }

    void invalidate() {
        mView.postInvalidate();
    }

    private float clampZoom(float zoom) {
        return Math.max(mMinZoom, Math.min(mMaxZoom, zoom));
    }

    private List<Overlay> byZIndex() {
        List<Overlay> list = new ArrayList<>(mOverlays);
        Collections.sort(list, new Comparator<Overlay>() {
            @Override
            public int compare(Overlay a, Overlay b) {
                return Integer.compare(a.mZIndex, b.mZIndex);
            }
        });
        return list;
    }

    void draw(Canvas canvas, int width, int height) {
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        MapProjection projection = new MapProjection(mStatus, width, height);
        for (Overlay overlay : byZIndex()) {
            overlay.draw(canvas, projection);
        }
        if (mMyLocationEnabled && mLocationData != null) {
            PointF p = projection.toScreen(new LatLng(mLocationData.latitude, mLocationData.longitude));
            BitmapDescriptor icon = mLocationConfiguration != null ? mLocationConfiguration.customMarker : null;
            if (icon != null) {
                canvas.drawBitmap(icon.mBitmap, p.x - icon.mBitmap.getWidth() / 2f, p.y - icon.mBitmap.getHeight() / 2f, null);
            } else {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.rgb(0x3A, 0x86, 0xFF));
                canvas.drawCircle(p.x, p.y, 12, paint);
            }
        }
    }

    /** Hands a tap to the listener when it falls on a marker, topmost first. */
    boolean onTap(float x, float y, int width, int height) {
        if (mMarkerClickListener == null) {
            return false;
        }
        MapProjection projection = new MapProjection(mStatus, width, height);
        List<Overlay> list = byZIndex();
        for (int i = list.size() - 1; i >= 0; i--) {
            Overlay overlay = list.get(i);
            if (overlay instanceof Marker && ((Marker) overlay).contains(x, y, projection)) {
                return mMarkerClickListener.onMarkerClick((Marker) overlay);
            }
        }
        return false;
    }
}
