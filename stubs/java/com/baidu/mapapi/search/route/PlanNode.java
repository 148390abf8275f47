// Stand-in for the Baidu map SDK's PlanNode (com.baidu.mapapi.search.route): a route search's start or end.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class PlanNode {
    private final LatLng mLocation;

    private PlanNode(LatLng location) {
        mLocation = location;
    }

    /**
     * Only location nodes here; the SDK can also build one from a city and place name.
     */
    public static PlanNode withLocation(LatLng location) {
        return new PlanNode(location);
    }

    public LatLng getLocation() {
        return mLocation;
    }
}
