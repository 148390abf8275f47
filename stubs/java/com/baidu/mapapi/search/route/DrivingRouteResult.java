// Stand-in for the Baidu map SDK's DrivingRouteResult (com.baidu.mapapi.search.route); the app asks only for
// walking routes, so no search gives one of these.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class DrivingRouteResult extends SearchResult {
}
