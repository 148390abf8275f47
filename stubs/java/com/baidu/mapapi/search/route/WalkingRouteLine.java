// Stand-in for the Baidu map SDK's WalkingRouteLine (com.baidu.mapapi.search.route): one walking route,
// its ends, its steps and its length in metres.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.List;

public class WalkingRouteLine {
    private final RouteNode mStarting;
    private final RouteNode mTerminal;
    private final List<WalkingStep> mSteps;
    private final int mDistance;

    WalkingRouteLine(LatLng from, LatLng to, List<WalkingStep> steps, int distance) {
        mStarting = new RouteNode(from);
        mTerminal = new RouteNode(to);
        mSteps = steps;
        mDistance = distance;
    }

    public RouteNode getStarting() {
        return mStarting;
    }

    public RouteNode getTerminal() {
        return mTerminal;
    }

    public List<WalkingStep> getAllStep() {
        return mSteps;
    }

    public int getDistance() {
        return mDistance;
    }

    /** One leg of a walking route: the points it passes through. */
    public static class WalkingStep {
        private final List<LatLng> mWayPoints;

        WalkingStep(List<LatLng> wayPoints) {
            mWayPoints = wayPoints;
        }

        public List<LatLng> getWayPoints() {
            return mWayPoints;
        }

        public RouteNode getEntrance() {
            return new RouteNode(mWayPoints.get(0));
        }

        public RouteNode getExit() {
            return new RouteNode(mWayPoints.get(mWayPoints.size() - 1));
        }
    }
}
