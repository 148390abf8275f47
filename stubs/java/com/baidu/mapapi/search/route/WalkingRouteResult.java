// Stand-in for the Baidu map SDK's WalkingRouteResult (com.baidu.mapapi.search.route).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteResult extends SearchResult {
    private final List<WalkingRouteLine> mRouteLines = new ArrayList<>();

    WalkingRouteResult() {
    }

    void addRouteLine(WalkingRouteLine line) {
        mRouteLines.add(line);
    }

    public List<WalkingRouteLine> getRouteLines() {
        return mRouteLines;
    }
}
