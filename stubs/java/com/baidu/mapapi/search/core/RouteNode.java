// Stand-in for the Baidu map SDK's RouteNode (com.baidu.mapapi.search.core): the start or end of a route.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {
    private final LatLng mLocation;

    public RouteNode(LatLng location) {
        mLocation = location;
    }

    public LatLng getLocation() {
        return mLocation;
    }
}
