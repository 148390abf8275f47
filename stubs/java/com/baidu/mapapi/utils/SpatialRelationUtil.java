// Stand-in for the Baidu map SDK's SpatialRelationUtil (com.baidu.mapapi.utils): whether a point lies
// within a circle given by its centre and radius in metres.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class SpatialRelationUtil {
    public static boolean isCircleContainsPoint(LatLng center, int radius, LatLng point) {
        if (center == null || point == null || radius < 0) {
            return false;
        }
        return DistanceUtil.getDistance(center, point) <= radius;
    }
}
