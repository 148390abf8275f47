/*
 * Draws a walking route on a Baidu map as one polyline plus optional start and end markers. Every
 * overlay it adds is kept so they can be removed together. setData stores the route, addToMap
 * redraws it from scratch, and removeFromMap takes the drawing off while keeping the route.
 * Markers appear only when a subclass overrides the icon getters.
 */
package com.telratec.m.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 步行路线图层：把一条步行路线画到地图上。
 * The line runs from the start through every step's way points to the end; start and end markers
 * are drawn only when getStartMarker/getTerminalMarker return an icon (none by default).
 */
public class WalkingRouteOverlay {

    private static final int LINE_COLOR = 0xAA33C3BD;
    private static final int LINE_WIDTH = 10;
    private static final int LINE_Z_INDEX = 0;
    /**
     * Markers use a higher z index than the line (0), so they are drawn on top of it.
     */
    private static final int MARKER_Z_INDEX = 10;

    private final BaiduMap mBaiduMap;
    /**
     * Holds only the overlays this instance added. removeFromMap removes exactly these, not other
     * overlays on the same map.
     */
    private final List<Overlay> mOverlayList = new ArrayList<>();
    private WalkingRouteLine mRouteLine;

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    public void setData(WalkingRouteLine line) {
        mRouteLine = line;
    }

    /**
     * Draws the route set by setData; a route drawn before is removed first.
     */
    public void addToMap() {
        // Clearing first means repeated calls never stack duplicate lines or markers. It also
        // means a null route or map leaves the map empty.
        removeFromMap();
        if (mBaiduMap == null || mRouteLine == null) {
            return;
        }
        // Points are gathered in order: start, each step's way points, then end. A missing node,
        // step list or way-point list is skipped rather than failing.
        List<LatLng> points = new ArrayList<>();
        RouteNode starting = mRouteLine.getStarting();
        RouteNode terminal = mRouteLine.getTerminal();
        if (starting != null && starting.getLocation() != null) {
            points.add(starting.getLocation());
        }
        List<WalkingRouteLine.WalkingStep> steps = mRouteLine.getAllStep();
        if (steps != null) {
            for (WalkingRouteLine.WalkingStep step : steps) {
                if (step.getWayPoints() != null) {
                    points.addAll(step.getWayPoints());
                }
            }
        }
        if (terminal != null && terminal.getLocation() != null) {
            points.add(terminal.getLocation());
        }
        // A polyline needs two or more points. If only the start and end are known, the line runs
        // straight between them; with fewer points no line is drawn.
        if (points.size() >= 2) {
            addOverlay(new PolylineOptions().points(points).color(LINE_COLOR).width(LINE_WIDTH).zIndex(LINE_Z_INDEX));
        }
        BitmapDescriptor startIcon = getStartMarker();
        if (startIcon != null && starting != null && starting.getLocation() != null) {
            addOverlay(new MarkerOptions().position(starting.getLocation()).icon(startIcon).zIndex(MARKER_Z_INDEX));
        }
        BitmapDescriptor terminalIcon = getTerminalMarker();
        if (terminalIcon != null && terminal != null && terminal.getLocation() != null) {
            addOverlay(new MarkerOptions().position(terminal.getLocation()).icon(terminalIcon).zIndex(MARKER_Z_INDEX));
        }
    }

    private void addOverlay(OverlayOptions options) {
        Overlay overlay = mBaiduMap.addOverlay(options);
        // Only overlays the map actually returned are tracked for later removal.
        if (overlay != null) {
            mOverlayList.add(overlay);
        }
    }

    /**
     * Removes everything this overlay drew; the route data stays, so addToMap can draw it again.
     */
    public void removeFromMap() {
        for (Overlay overlay : mOverlayList) {
            overlay.remove();
        }
        mOverlayList.clear();
    }

    /** 起点图标，null 表示不画起点 */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /** 终点图标，null 表示不画终点 */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }
}
