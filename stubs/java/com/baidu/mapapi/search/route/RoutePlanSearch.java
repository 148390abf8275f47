// Stand-in for the Baidu map SDK's RoutePlanSearch (com.baidu.mapapi.search.route). There is no route
// service here: a walking search answers, on the main thread, with one route going straight from the start
// node to the end node, its length the real distance between them; a search without both points finds
// nothing.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Arrays;
import java.util.Collections;

public class RoutePlanSearch {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener mListener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        mListener = listener;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        if (mListener == null || option == null || option.mFrom == null || option.mTo == null) {
            return false;
        }
        LatLng from = option.mFrom.getLocation();
        LatLng to = option.mTo.getLocation();
        final WalkingRouteResult result = new WalkingRouteResult();
        if (from == null || to == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            WalkingRouteLine.WalkingStep step = new WalkingRouteLine.WalkingStep(Arrays.asList(from, to));
            int distance = (int) Math.round(DistanceUtil.getDistance(from, to));
            result.addRouteLine(new WalkingRouteLine(from, to, Collections.singletonList(step), distance));
        }
        final OnGetRoutePlanResultListener listener = mListener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetWalkingRouteResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        mListener = null;
    }
}
