/*
 * Shows a Baidu map of award points near the user, once fine location permission has been granted.
 * Location fixes from a LocationProvider drive the screen: the first fix centres the map and
 * requests the award list, each fix refreshes the distance label for the selected marker, and
 * coming within 10 metres of an award whose status is not 1 opens the camera activity. Each award
 * list response rebuilds the markers; markerList and awardList are kept in step by index, so
 * marker i stands for award i. Tapping a marker either fetches award details or plans a walking
 * route to it, and an EventARBoom then updates or removes the targeted marker.
 */
package com.telratec.m.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.wikitude.samples.utils.LocationProvider;
import com.wikitude.samples.utils.SampleCamActivity;
import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.activity.WebViewActivity;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.data.SNSData;
import com.telratec.m.event.EventARBoom;
import com.telratec.m.map.WalkingRouteOverlay;
import com.telratec.m.model.ModeSNSTopic;
import com.telratec.m.model.ModelARAward;
import com.telratec.m.model.ModelARData;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelGetAward;
import com.telratec.m.net.model.NetModelGetAwardList;
import com.telratec.m.net.model.NetModelSNSShare;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.ARAWARDSharePopwindow;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class FragmentMap extends BasicFragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    public static final String ACCESS_FINE_LOCATION = android.Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String ACCESS_COARSE_LOCATION = android.Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final String ACCESS_GPS = "android.permission.ACCESS_GPS";
    private LocationProvider mLocationProvider;
    MapView mMapView;
    View mMarkerView;
    private ARAWARDSharePopwindow urlSharePopwindow;

    /**
     * Starts true and is cleared on the first location callback, so the map is centred and the
     * award list requested only once.
     */
    boolean isFirstLocation = true;

    /**
     * Null until the first location callback. It is used as the route start, the origin of the
     * distance label and the centre of the 1000 m and 10 m checks.
     */
    LatLng myLocation;
    private TextView distance;

    /**
     * Both lists are indexed together: markerList.get(i) is drawn from awardList.get(i). Every
     * add, remove and clear must keep this pairing.
     */
    List<Marker> markerList = new ArrayList<>();
    List<ModelARAward> awardList = new ArrayList<>();

    BaiduMap mBaiduMap;
    View share_award;

    @Override
    protected void initView() {
        // Setup runs only with fine location permission. Otherwise request code 100 is used, and
        // the answer comes back through onRequestPermissionsResult.
        if (EasyPermissions.hasPermissions(getContext(), ACCESS_FINE_LOCATION)) {
            init();
        } else {
            EasyPermissions.requestPermissions(this, "开启地图需要定位权限", 100, ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LogUtils.e("onPermissionsGranted:" + requestCode + ":" + perms.size());
        // After a late grant, runs the same setup that initView runs when permission is already
        // held.
        init();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // On denial nothing is set up, so mMapView, mBaiduMap and mLocationProvider stay null. The
        // lifecycle methods check for that.
        ToastUtil.showToast(getActivity(), "定位权限未开启");
    }

    private void init() {
        // All setup is in one try block, so an exception at any step skips every later step,
        // including EventBus registration.
        try {
            ((TextView) parentView.findViewById(R.id.top_title_text)).setText("地图");
            parentView.findViewById(R.id.backview_id).setOnClickListener(this);
            parentView.findViewById(R.id.my_award).setOnClickListener(this);
            parentView.findViewById(R.id.rule).setOnClickListener(this);
            parentView.findViewById(R.id.find_me).setOnClickListener(this);
            parentView.findViewById(R.id.rank).setOnClickListener(this);
            distance = (TextView) parentView.findViewById(R.id.distance);
            // The dismiss callback does nothing; the popup is only used later by openShare for
            // request id 2.
            urlSharePopwindow = new ARAWARDSharePopwindow(getActivity(), new ARAWARDSharePopwindow.OnSharePopwindowCallBack() {
                @Override
                public void OnDismiss() {

                }
            });
            mMapView = (MapView) parentView.findViewById(R.id.bmapView);
            mBaiduMap = mMapView.getMap();
            mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            share_award = parentView.findViewById(R.id.award_share);
            // Zoom is kept between 1 and 20, which holds the level 18 used when centring on the
            // user.
            mBaiduMap.setMaxAndMinZoomLevel(20, 1);
            mBaiduMap.setIndoorEnable(true);
            mMapView.showZoomControls(false);
            // A single inflated marker view serves as a reusable template. getBitmapDescriptor
            // rewrites it and takes a bitmap of it for every marker icon.
            mMarkerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_map_marker, null, false);
            BitmapDescriptor me = BitmapDescriptorFactory.fromResource(R.drawable.xsj_icon_map_me);
            // NORMAL mode leaves the camera in place on each fix; true turns on direction, and the
            // custom icon replaces the default location dot.
            MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, me);
            mBaiduMap.setMyLocationConfigeration(configuration);
            mBaiduMap.setMyLocationEnabled(true);

            mSearch = RoutePlanSearch.newInstance();
            // One overlay instance is reused for every walking route, so removeFromMap clears the
            // route wherever it was drawn.
            mWalkingRouteOverlay = new MyWalkingRouteOverlay(mBaiduMap);
            OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {

                @Override
                public void onGetWalkingRouteResult(WalkingRouteResult result) {
                    // A toast appears for a null result and also for every error code, including
                    // AMBIGUOUS_ROURE_ADDR, before the branches below.
                    if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                        Toast.makeText(GlobalData.application, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                    }
                    if (result == null) {
                        return;
                    }

                    if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                        Toast.makeText(GlobalData.application, "AMBIGUOUS_ROURE_ADDR", Toast.LENGTH_SHORT).show();
                    } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                        // Only the first route line is drawn, even when the search returns
                        // several.
                        mWalkingRouteOverlay.setData(result.getRouteLines().get(0));
                        mWalkingRouteOverlay.addToMap();
                    }
                }

                // Only walkingSearch is ever issued, so the transit, driving and biking callbacks
                // stay empty.
                @Override
                public void onGetTransitRouteResult(TransitRouteResult result) {

                }

                @Override
                public void onGetDrivingRouteResult(DrivingRouteResult result) {

                }

                @Override
                public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

                }
            };

            mSearch.setOnGetRoutePlanResultListener(listener);

            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Finds the tapped marker's index by equality, then relies on the parallel
                    // lists to get its award.
                    for (int i = 0; i < markerList.size(); i++) {
                        if (markerList.get(i).equals(marker)) {
                            // Tapping the marker that is already selected does nothing.
                            if (awardList.get(i).isSelected) {
                                break;
                            }

                            ModelARAward award = awardList.get(i);
                            // Status 1 awards fetch their details as request 3. isAwardShowing
                            // blocks repeat requests until the response, an error, or the panel
                            // being closed clears it.
                            if (award.status == 1) {
                                if (!isAwardShowing) {
                                    isAwardShowing = true;
                                    SNSData.getAwardInfo(3, award.award_id + "", netResponseListener);
                                }
                            } else {
                                // Other awards get a walking route from the last known position to
                                // the marker. That position is null before the first fix.
                                PlanNode stNode = PlanNode.withLocation(myLocation);
                                PlanNode enNode = PlanNode.withLocation(marker.getPosition());
                                mSearch.walkingSearch((new WalkingRoutePlanOption())
                                        .from(stNode).to(enNode));

                                // Returns the previous selection to its plain icon. The flag is
                                // cleared first because getBitmapDescriptor reads isSelected.
                                if (mIndex != -1) {
                                    awardList.get(mIndex).isSelected = false;
                                    sMarker.setIcon(getBitmapDescriptor(awardList.get(mIndex)));
                                }
                                awardList.get(i).isSelected = true;

                                // Rebuilt with isSelected now true, so the selected tag shows on
                                // this marker.
                                marker.setIcon(getBitmapDescriptor(award));
                                mIndex = i;
                                sMarker = marker;
                            }
                            break;
                        }
                    }

                    // Returning true consumes every marker click, even when no marker matched.
                    return true;
                }
            });

            mLocationProvider = new LocationProvider(GlobalData.application, new BDLocationListener() {
                // 定位请求回调
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    // Every fix updates the stored position and the on-map location dot, before
                    // any check that uses them.
                    myLocation = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(bdLocation.getRadius())
                            .direction(bdLocation.getDirection()).latitude(bdLocation.getLatitude())
                            .longitude(bdLocation.getLongitude()).build();
                    mBaiduMap.setMyLocationData(locData);
                    // First fix only: animates to zoom 18 on the user and requests the award list
                    // as request 1, sending the position as JSON with a third argument of 0.
                    if (isFirstLocation) {
                        isFirstLocation = false;
                        LatLng ll = new LatLng(bdLocation.getLatitude(),
                                bdLocation.getLongitude());
                        MapStatus.Builder builder = new MapStatus.Builder();
                        builder.target(ll).zoom(18.0f);
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                        ModelARData mModelARData = new ModelARData();
                        ModelARAward local = new ModelARAward();
                        local.longitude = bdLocation.getLongitude();
                        local.latitude = bdLocation.getLatitude();
                        mModelARData.location = local;
                        SNSData.getLoctionList(1, new Gson().toJson(mModelARData), 0, netResponseListener);
                    }

                    // The label shows only while a marker is selected. The cast truncates, so 12.7
                    // m reads "距离目标12m".
                    if (sMarker != null && mIndex != -1) {
                        distance.setVisibility(View.VISIBLE);
                        distance.setText("距离目标" + (int) DistanceUtil.getDistance(myLocation, sMarker.getPosition()) + "m");
                    } else {
                        distance.setVisibility(View.GONE);
                    }

                    // isGet limits the camera launch to once per resume. It is set here on launch
                    // and on pause, and cleared in onResume.
                    if (!isGet) {
                        // Index of the first marker within 10 m whose award is not status 1, or
                        // -1.
                        int relation = checkRelation();
                        if (relation != -1) {
                            try {
                                isGet = true;
                                ModelARAward awa = awardList.get(relation);
                                ModelARData data = new ModelARData();
                                ModelARAward local = new ModelARAward();
                                local.longitude = bdLocation.getLongitude();
                                local.latitude = bdLocation.getLatitude();
                                data.location = local;

                                // The camera activity receives only the award's coordinates and
                                // index, together with the user's position.
                                ModelARAward npclocal = new ModelARAward();
                                npclocal.latitude = awa.latitude;
                                npclocal.longitude = awa.longitude;
                                npclocal.index = awa.index;
                                data.npc_info = npclocal;

                                Intent intent = new Intent(getActivity(), SampleCamActivity.class);
                                intent.putExtra(SampleCamActivity.DATA, data);
                                getActivity().startActivity(intent);
                                // Remembers which award was launched so onEventMainThread can
                                // update or remove that marker afterwards.
                                mTargetIndex = relation;
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            // Pans to the client's last known location, if it has one, before a fresh fix arrives.
            // The zoom stays as it is.
            if (mLocationProvider.mLocationClient.getLastKnownLocation() != null) {
                BDLocation location = mLocationProvider.mLocationClient.getLastKnownLocation();
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(status);
            }
            // Registration is what lets onEventMainThread receive EventARBoom.
            EventBus.getDefault().register(this);
        } catch (Throwable e) {
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_map;
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing isGet allows one proximity launch again after returning, for example from the
        // camera activity.
        isGet = false;
        if (mMapView != null) {
            mMapView.onResume();
        }
        if (mLocationProvider != null) {
            mLocationProvider.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Setting isGet stops proximity launches while the fragment is paused.
        isGet = true;
        if (mMapView != null) {
            mMapView.onPause();
        }
        if (mLocationProvider != null) {
            mLocationProvider.onPause();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Only views that init registered with this listener
        // reach here.
        int id = v.getId();
        switch (id) {
            case R.id.backview_id:
                getActivity().onBackPressed();
                break;
            case R.id.rule:
                ModeSNSTopic info = new ModeSNSTopic();
                // Opens the topic screen with a fixed feed id.
                info.feed_id = "139465";
                ContentActivity.Launcher(getActivity(), FragmentTopic.class, info);
                break;
            case R.id.my_award:
                // The award list needs a logged-in account; otherwise the login screen opens.
                if (AccountHelper.isLogin()) {
                    ContentActivity.Launcher(getActivity(), FragmentARMyAward.class, null);
                } else {
                    LoginActivity.Launcher(getActivity(), "");
                }
                break;
            case R.id.rank:
                String url;
                // The debug flag chooses which rank page the web view opens.
                if (GlobalData.DEBUG) {
                    url = "http://dev.rank-service.example/lcm/rank_exchange/html/rank.html?debug=true";
                } else {
                    url = "http://app.rank-service.example/zt/rank_exchange/html/rank.html";
                }

                WebViewActivity.Launcher(getActivity(), url, "");
                break;
            case R.id.find_me:
                // Does nothing before the first fix; afterwards it recentres at zoom 18.
                if (myLocation != null) {
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(myLocation).zoom(18.0f);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
                break;
        }
    }

    /**
     * Handles request ids 1 (award list), 2 (share link) and 3 (award details). Other ids are
     * ignored on success.
     */
    protected NetResponseListener netResponseListener = new NetResponseListener() {

        @Override
        public void onSuccess(int requestId, Object response) {
            switch (requestId) {
                case 1:
                    // A new list replaces the old one: selection and target are reset, and the old
                    // markers and route are removed before the list is checked. An empty response
                    // therefore leaves a blank map.
                    awardList = ((NetModelGetAwardList) response).data;
                    sMarker = null;
                    mIndex = -1;
                    mTargetIndex = -1;
                    if (markerList.size() != 0) {
                        for (Marker m : markerList) {
                            m.remove();
                        }
                        markerList.clear();
                    }

                    if (mWalkingRouteOverlay != null) {
                        mWalkingRouteOverlay.removeFromMap();
                    }

                    if (awardList == null || awardList.size() == 0) {
                        return;
                    }

                    // If no award outside status 1 lies within 1000 m, nothing is drawn. The list
                    // is requested again with a third argument of 1, and that response comes back
                    // here as request 1.
                    if (checkHasMarker() == -1) {
                        ModelARData mModelARData = new ModelARData();
                        ModelARAward local = new ModelARAward();
                        local.longitude = myLocation.longitude;
                        local.latitude = myLocation.latitude;
                        mModelARData.location = local;
                        SNSData.getLoctionList(1, new Gson().toJson(mModelARData), 1, netResponseListener);
                        return;
                    }

                    // Markers are added in list order, so markerList indexes line up with
                    // awardList.
                    int count = awardList.size();
                    for (int i = 0; i < count; i++) {
                        ModelARAward awa = awardList.get(i);
                        initMarker(awa, true);
                    }
                    break;
                case 2:
                    NetModelSNSShare shareUrl = (NetModelSNSShare) response;
                    // Opens the share popup with the title, content, link and image from the
                    // response.
                    urlSharePopwindow.openShare(shareUrl.data.title, shareUrl.data.content,
                            shareUrl.data.url, shareUrl.data.image_url);
                    break;
                case 3:
                    // The guard is cleared before the panel opens; closing the panel also clears
                    // it.
                    isAwardShowing = false;
                    NetModelGetAward award = (NetModelGetAward) response;
                    initARAwardShare(award.data);
                    break;
            }
        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            // Every error shows its message. For request 3 the guard is also cleared, so tapping
            // the marker again retries.
            if (requestId == 3) {
                isAwardShowing = false;
            }
            ToastUtil.showToastCenterShort(getActivity(), error.getMessage());
        }

        @Override
        public void onCache(int requestId, String response) {
        }

    };

    /**
     * Adds one marker at the award's coordinates, drawn by getBitmapDescriptor, and appends it to
     * markerList. The drop animation is used when hasAnimate is true.
     */
    private void initMarker(ModelARAward award, boolean hasAnimate) {
        try {
            LatLng latLng = new LatLng(award.latitude, award.longitude);

            // The anchor at 0.5, 0.55 places the icon's point of contact just below its centre,
            // over the coordinate.
            MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(getBitmapDescriptor(award)).zIndex(0).period(3)
                    .anchor(0.5f, 0.55f);
            if (hasAnimate) {
                markerOptions.animateType(MarkerOptions.MarkerAnimateType.drop);
            }

            Marker m = (Marker) (mMapView.getMap().addOverlay(markerOptions));

            markerList.add(m);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an icon by rewriting the shared template and taking a bitmap of it. Any field a call
     * does not set keeps its value from the previous call. Example: status 0 with isSelected true
     * gives a visible background, hidden text and a visible selected image.
     */
    private BitmapDescriptor getBitmapDescriptor(ModelARAward award) {
        if (award.status == 1) {
            mMarkerView.findViewById(R.id.bg).setVisibility(View.INVISIBLE);
            mMarkerView.findViewById(R.id.text).setVisibility(View.VISIBLE);
            ((ImageView) mMarkerView.findViewById(R.id.selected_tag)).setImageResource(R.drawable.xsj_icon_map_marker_running);
        } else {
            mMarkerView.findViewById(R.id.bg).setVisibility(View.VISIBLE);
            mMarkerView.findViewById(R.id.text).setVisibility(View.INVISIBLE);
            ((ImageView) mMarkerView.findViewById(R.id.selected_tag)).setImageResource(R.drawable.xsj_icon_map_marker_selected);
        }

        // The selected tag follows isSelected here, but the next step always shows it for status 1
        // awards.
        if (award.isSelected) {
            mMarkerView.findViewById(R.id.selected_tag).setVisibility(View.VISIBLE);
        } else {
            mMarkerView.findViewById(R.id.selected_tag).setVisibility(View.INVISIBLE);
        }

        if (award.status == 1) {
            mMarkerView.findViewById(R.id.selected_tag).setVisibility(View.VISIBLE);
        }

        // Index values 1 to 7 each set an icon. Any other value keeps whatever icon the template
        // last held.
        switch (award.index) {
            case 1:
                ((ImageView) mMarkerView.findViewById(R.id.icon)).setImageResource(R.drawable.xsj_icon_map_marker_wuyifan);
                break;
            case 2:
                ((ImageView) mMarkerView.findViewById(R.id.icon)).setImageResource(R.drawable.xsj_icon_map_marker_baiqiulin);
                break;
            case 3:
                ((ImageView) mMarkerView.findViewById(R.id.icon)).setImageResource(R.drawable.xsj_icon_map_marker_wudang);
                break;
            case 4:
                ((ImageView) mMarkerView.findViewById(R.id.icon)).setImageResource(R.drawable.xsj_icon_map_marker_emei);
                break;
            case 5:
                ((ImageView) mMarkerView.findViewById(R.id.icon)).setImageResource(R.drawable.xsj_icon_map_marker_mm);
                break;
            case 6:
                ((ImageView) mMarkerView.findViewById(R.id.icon)).setImageResource(R.drawable.xsj_icon_map_marker_wyf);
                break;
            case 7:
                ((ImageView) mMarkerView.findViewById(R.id.icon)).setImageResource(R.drawable.xsj_icon_map_marker_xy);
                break;
        }
        // Sets wrap_content so the template has layout params before the bitmap is taken.
        mMarkerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return BitmapDescriptorFactory.fromView(mMarkerView);
    }

    /**
     * Fills and shows the award panel. For status 0 it shows a lock and a button that requests a
     * support link as request 2; any other status gets a button that only closes the panel.
     */
    public void initARAwardShare(ModelARAward award) {
        share_award.setVisibility(View.VISIBLE);
        // The close listeners are set again on every call. Each one hides the panel and clears
        // isAwardShowing, so marker taps can fetch details again.
        share_award.findViewById(R.id.close).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                share_award.setVisibility(View.GONE);
                isAwardShowing = false;
            }
        });
        TextView share = (TextView) share_award.findViewById(R.id.share);

        if (award.status == 0) {
            share_award.findViewById(R.id.lock).setVisibility(View.VISIBLE);
            share.setText("让好友支持");
            share.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    share_award.setVisibility(View.GONE);
                    isAwardShowing = false;
                    // Uses the award_id of the award this panel was filled with.
                    SNSData.getSupportURL(2, award.award_id + "", netResponseListener);
                }
            });
        } else {
            share_award.findViewById(R.id.lock).setVisibility(View.GONE);
            share.setText("继续探宝");
            share.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    share_award.setVisibility(View.GONE);
                    isAwardShowing = false;
                }
            });
        }

        ((TextView) share_award.findViewById(R.id.supported_count)).setText(award.supporters + "");
        ((TextView) share_award.findViewById(R.id.support_count)).setText(award.cond + "");
        ((TextView) share_award.findViewById(R.id.name)).setText(TextUtils.isEmpty(award.name) ? "" : award.name);

        // Shows the award image through Fresco in the panel's drawee view.
        FrescoUtils.showImage((SimpleDraweeView) share_award.findViewById(R.id.icon), award.image_url);
    }

    /**
     * True from a status 1 marker tap until the details response, an error, or the panel closing.
     */
    boolean isAwardShowing = false;

    @Override
    public boolean onInterceptBackPressed() {
        boolean isIntercepted = false;
        if (share_award != null && share_award.getVisibility() == View.VISIBLE) {
            share_award.setVisibility(View.GONE);
            isAwardShowing = false;
            isIntercepted = true;
        } else {
            isIntercepted = super.onInterceptBackPressed();
        }
        return isIntercepted;
    }

    /**
     * Returns the index of the first award, skipping status 1, that lies within 1000 m of
     * myLocation, or -1. Example: awards at 300 m (status 1) and 800 m (status 0) give index 1.
     */
    private int checkHasMarker() {
        int count = awardList.size();
        for (int i = 0; i < count; i++) {
            ModelARAward award = awardList.get(i);
            if (award.status == 1) {
                continue;
            }
            LatLng latLng = new LatLng(award.latitude, award.longitude);
            if (SpatialRelationUtil.isCircleContainsPoint(myLocation, 1000, latLng)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Checks marker positions against a 10 m circle around myLocation, skipping status 1 awards,
     * and returns the first index inside it or -1. The loop is bounded by markerList, which is
     * indexed in step with awardList.
     */
    private int checkRelation() {
        int count = markerList.size();
        int relation;
        for (int i = 0; i < count; i++) {
            Marker marker = markerList.get(i);
            ModelARAward award = awardList.get(i);
            if (award.status == 1) {
                continue;
            }
            relation = SpatialRelationUtil.isCircleContainsPoint(myLocation, 10,
                    marker.getPosition()) ? i : -1;
            if (relation != -1) {
                return relation;
            }
        }
        return -1;
    }

    /**
     * Proximity launch guard; see onResume, onPause and the location callback.
     */
    boolean isGet = false;
    /**
     * Walking route search created in init. Its results go to the listener that draws
     * mWalkingRouteOverlay.
     */
    RoutePlanSearch mSearch;

    /**
     * The marker at mIndex, kept so its icon can be reset when another marker is picked. Both are
     * reset together.
     */
    Marker sMarker;
    int mIndex = -1;// 当前选中的标记下标
    /**
     * Index of the award sent to the camera activity, or -1 when none is pending.
     */
    int mTargetIndex = -1;
    WalkingRouteOverlay mWalkingRouteOverlay;

    /**
     * Walking route overlay whose end-marker hooks return null instead of supplying icons.
     */
    private class MyWalkingRouteOverlay extends WalkingRouteOverlay {
        public MyWalkingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return null;
        }
    }

    /**
     * Called by EventBus on the main thread once per posted EventARBoom. It does nothing unless a
     * camera launch left mTargetIndex set.
     */
    public void onEventMainThread(EventARBoom event) {
        try {
            if (mTargetIndex != -1) {
                Marker marker = markerList.get(mTargetIndex);
                // When the target is also the selected marker, its selection and route are cleared
                // first.
                if (marker.equals(sMarker)) {
                    awardList.get(mTargetIndex).isSelected = false;
                    sMarker = null;
                    mIndex = -1;
                    if (mWalkingRouteOverlay != null) {
                        mWalkingRouteOverlay.removeFromMap();
                    }
                }

                if (event.shareAD != null) {
                    // The new icon is drawn from the event's award, and that award's status, type
                    // and award_id are copied into the list entry.
                    marker.setIcon(getBitmapDescriptor(event.shareAD));
                    awardList.get(mTargetIndex).status = event.shareAD.status;
                    awardList.get(mTargetIndex).type = event.shareAD.type;
                    awardList.get(mTargetIndex).award_id = event.shareAD.award_id;
                } else {
                    // Without a share award, the marker and its award are removed at the same
                    // index, keeping the lists paired.
                    marker.remove();
                    markerList.remove(mTargetIndex);
                    awardList.remove(mTargetIndex);
                    // Shifts the selection left when an earlier entry was removed. Example: mIndex
                    // 4 with target 2 removed becomes 3.
                    if (mIndex > mTargetIndex) {
                        mIndex--;
                    }
                }
                mTargetIndex = -1;
                // After the change, if no award outside status 1 remains within 1000 m, the list
                // is requested again with a third argument of 1.
                if (checkHasMarker() == -1) {
                    ModelARData mModelARData = new ModelARData();
                    ModelARAward local = new ModelARAward();
                    local.longitude = myLocation.longitude;
                    local.latitude = myLocation.latitude;
                    mModelARData.location = local;
                    SNSData.getLoctionList(1, new Gson().toJson(mModelARData), 1, netResponseListener);
                }
            }
        } catch (Throwable e) {
        }
    }
}
