/*
 * Builds a home page with a banner carousel, an activity block (name, text, start date, two
 * thumbnails and article links) and two shortcut buttons. initView first draws both sections from
 * cached JSON, then onLoadData sends request 0 for the banner and request 1 for the activity
 * detail through one shared listener. onCache stores each raw response and records whether it was
 * new. onSuccess redraws a section only when that flag is set or a pull refresh is running, and it
 * ends the refresh either way. The banner reports touches through setTouchState, which locks or
 * unlocks the outer scroll view and the pull refresh together.
 */
package com.telratec.m.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.activity.VideoPlayerActivity;
import com.telratec.m.activity.WebViewActivity;
import com.telratec.m.adapter.TopViewAdapter;
import com.telratec.m.dao.CacheData;
import com.telratec.m.model.ModeSNSChannel;
import com.telratec.m.model.VideoInfo;
import com.telratec.m.model.VideoListInfo;
import com.telratec.m.model.XSJAPIActivityInfo;
import com.telratec.m.model.XSJAPIActivityModel;
import com.telratec.m.model.XSJAPIActivityThumbModel;
import com.telratec.m.model.XSJAPIArticleModel;
import com.telratec.m.net.api.XSJAPI;
import com.telratec.m.net.listener.NetHolder;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.listener.XSJRequest;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.CachKey;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.SystemUtils;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.utils.ViewUtils;
import com.telratec.m.widget.CircleFlowIndicator;
import com.telratec.m.widget.HackyScrollView;
import com.telratec.m.widget.ViewFlow;
import com.yalantis.phoenix.PullToRefreshView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FragmentXYJHome extends BasicFragment implements ViewFlow.ViewTouchListener, View.OnClickListener {

    protected PullToRefreshView mPullRefreshLayout;

    /**
     * Starts true, so a banner response is drawn even when no cache step has run; onCache
     * overwrites it with saveCacheData's result.
     */
    private boolean isBannerHasNew = true;

    /**
     * Same rule as isBannerHasNew, for the activity block.
     */
    private boolean isActivityHasNew = true;

    @Override
    protected void initView() {
        mPullRefreshLayout = (PullToRefreshView) parentView.findViewById(R.id.pull_to_refresh);
        mPullRefreshLayout.setOnRefreshListener(this);

        // The activity and news headers reuse one title layout; only their text differs.
        View actView = parentView.findViewById(R.id.act_title);
        TextView title = (TextView) actView.findViewById(R.id.title_text);
        title.setText(R.string.xsj_xyjhome_act_title);


        View newsView = parentView.findViewById(R.id.news_title);
        TextView newsTitle = (TextView) newsView.findViewById(R.id.title_text);
        newsTitle.setText(R.string.xsj_xyjhome_news_title);

        parentView.findViewById(R.id.sns_forum).setOnClickListener(this);
        parentView.findViewById(R.id.activity_content).setOnClickListener(this);

        // Thumbnail sizes are fixed before any image is loaded into them.
        initThumbImageViewParams();

        CacheData bannerCache = getCacheData(CachKey.XSJ_HOME_BANNER);
        // Both cache reads share one try block. A failed banner parse therefore also skips the
        // activity cache, and both sections wait for the network.
        try {
            if (bannerCache != null) {
                Gson gson = new Gson();
                VideoListInfo bannerInfo = gson.fromJson(bannerCache.getValue(), VideoListInfo.class);
                initBanner(bannerInfo.getData());
            }

            CacheData activityCache = getCacheData(CachKey.XSJ_HOME_LIST);
            if (activityCache != null) {
                Gson gson = new Gson();
                XSJAPIActivityInfo activityInfo = gson.fromJson(activityCache.getValue(), XSJAPIActivityInfo.class);
                initActivity(activityInfo.data);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        onLoadData();
    }

    /**
     * Fills the whole activity block from one model: title, text, start date, thumbnails and
     * article list. A cached model and a fresh one redraw the same views.
     */
    private void initActivity(XSJAPIActivityModel activityModel) {
        View actView = parentView.findViewById(R.id.act);
        TextView conTitle = (TextView) actView.findViewById(R.id.content_title);
        conTitle.setText(activityModel.activityName);

        TextView conText = (TextView) actView.findViewById(R.id.content_text);
        conText.setText(activityModel.activityInfo);

        TextView conTime = (TextView) actView.findViewById(R.id.content_time);
        // startDate is read as year-month-day with a time and shown as year.month.day with dots;
        // if parsing fails, the time text keeps its previous value.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        try {
            Date d = sd.parse(activityModel.startDate);
            conTime.setText(new SimpleDateFormat("yyyy.MM.dd").format(d));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        initThumb(activityModel.activityThumb);
        initNewsView(activityModel.activityArticleList);
    }

    private void initBanner(List<VideoInfo> list) {
        if (parentView != null) {
            CircleFlowIndicator indicator = (CircleFlowIndicator) parentView.findViewById(R.id.viewflowindic);
            ViewFlow flowView = (ViewFlow) parentView.findViewById(R.id.viewflow);

            ViewGroup.LayoutParams params = flowView.getLayoutParams();
            // Banner height is 19/64 of the screen width; a 1080 px wide screen gives 1080 * 19 /
            // 64 = 320 px after integer division.
            params.height = getActivity().getResources().getDisplayMetrics().widthPixels * 19 / 64;
            flowView.setLayoutParams(params);

            TopViewAdapter topViewAdapter = new TopViewAdapter(getActivity(), list, 1);
            ViewUtils.runTopView(flowView, topViewAdapter, indicator, this);
        }
    }

    private void initThumb(List<XSJAPIActivityThumbModel> list) {
        // Fills the first thumbnail, and the second only when a second entry exists; with an empty
        // list or a single entry, the unused view keeps its previous image and click handler.
        if (!list.isEmpty()) {
            SimpleDraweeView activityThumb1 = (SimpleDraweeView) parentView.findViewById(R.id.activity_thumb_1);
            initImageView(list.get(0), activityThumb1, 0);
            if (list.size() > 1) {
                SimpleDraweeView activityThumb2 = (SimpleDraweeView) parentView.findViewById(R.id.activity_thumb_2);
                initImageView(list.get(1), activityThumb2, 1);
            }
        }
    }

    /**
     * type is the thumbnail's position, 0 or 1, and only chooses which analytics event a click
     * logs.
     */
    private void initImageView(final XSJAPIActivityThumbModel info, SimpleDraweeView v, final int type) {
        v.setAspectRatio(1.7647f);
        FrescoUtils.showImage(v, info.thumb);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {

                    UMengHelper.onEvent("XYJ_PIC2");
                } else if (type == 0) {
                    UMengHelper.onEvent("XYJ_PIC1");
                }

                // urlType "1" opens the url in the web view with alt as the title, and "2" plays
                // it as a video with id as the aid; any other value only logs the event.
                if ("1".equals(info.urlType)) {
                    WebViewActivity.Launcher(getActivity(), info.url, info.alt);
                } else if ("2".equals(info.urlType)){
                    VideoInfo videoInfo = new VideoInfo();
                    videoInfo.setTitle(info.alt);
                    videoInfo.setUrl(info.url);
                    videoInfo.setAid(info.id);
                    VideoPlayerActivity.Launcher(getActivity(), videoInfo);
                }
            }
        });
    }

    private void initThumbImageViewParams() {
        ImageView activityThumb1 = (ImageView) parentView.findViewById(R.id.activity_thumb_1);
        ImageView activityThumb2 = (ImageView) parentView.findViewById(R.id.activity_thumb_2);

        // Each thumbnail is half the screen wide and 0.567 of that width high; a 1080 px screen
        // gives 540 by 306 after truncation.
        int width = SystemUtils.getDisplayWidth(getActivity()) / 2;
        int height = (int) (width * 0.567);

        ViewGroup.LayoutParams params = activityThumb1.getLayoutParams();
        params.width = width;
        params.height = height;
        activityThumb1.setLayoutParams(params);

        params = activityThumb2.getLayoutParams();
        params.width = width;
        params.height = height;
        activityThumb2.setLayoutParams(params);
    }


    private void initNewsView(final List<XSJAPIArticleModel> list) {
        LinearLayout newsView = (LinearLayout) parentView.findViewById(R.id.news);
        // Old rows are removed so that a refresh replaces the article list rather than adding to
        // it.
        newsView.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final XSJAPIArticleModel info = list.get(i);
            View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_xyj_home_news, newsView, false);
            TextView text = (TextView) convertView.findViewById(R.id.text);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.tag);
            imageView.setImageResource(R.drawable.xsj_icon_news_h);

            text.setText(info.title);
            // Copied to a final local so the click listener can log the row position.
            final int index = i;
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the article with its keywords as the page title, then logs the
                    // position event and the all-news event.
                    WebViewActivity.Launcher(getActivity(), info.url, info.keywords);

                    UMengHelper.onEvent("TAB_NEWS", "" + index);

                    UMengHelper.onEvent("ALLNews");
                }
            });
            newsView.addView(convertView);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_xyj_home;
    }

    @Override
    protected void onLoadData() {
        // Request id 0 fetches the banner list and id 1 fetches the activity detail; the listener
        // routes responses by these ids.
        NetHolder.request(new XSJRequest(0, new XSJAPI(), VideoListInfo.class, "getXsjAppArticleList&eventId=1172", null, netResponseListener));
        NetHolder.request(new XSJRequest(1, new XSJAPI(), XSJAPIActivityInfo.class, "getXsjAppActivityDetail", null, netResponseListener));
    }

    protected NetResponseListener netResponseListener = new NetResponseListener() {

        @Override
        public void onError(int requestId, XSJNetError error) {
            // Either failure ends the pull refresh, and the content already drawn from cache stays
            // on screen.
            ToastUtil.showToastCenterShort(getActivity(), error.getMessage());
            mPullRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onCache(int requestId, String response) {
            switch (requestId) {
                case 0:
                    // This save result decides whether onSuccess redraws the banner; the case
                    // below does the same for the activity block.
                    isBannerHasNew = saveCacheData(CachKey.XSJ_HOME_BANNER, response);
                    break;
                case 1:
                    isActivityHasNew = saveCacheData(CachKey.XSJ_HOME_LIST, response);
                    break;
            }
        }

        @Override
        public void onSuccess(int requestId, Object response) {

            switch (requestId) {
                case 0:
                    // Skips the redraw when the response matched the cache drawn in initView,
                    // unless the user is pulling to refresh.
                    if (isBannerHasNew || mPullRefreshLayout.isRefreshing()) {
                        VideoListInfo bannerInfo = (VideoListInfo) response;
                        initBanner(bannerInfo.getData());
                    }
                    break;
                case 1:
                    if (isActivityHasNew || mPullRefreshLayout.isRefreshing()) {
                        XSJAPIActivityInfo activityInfo = (XSJAPIActivityInfo) response;
                        initActivity(activityInfo.data);
                    }
                    break;
            }

            // The refresh ends after whichever response arrives first, so the spinner can stop
            // before the other request returns.
            mPullRefreshLayout.setRefreshing(false);
        }
    };

    @Override
    public void setTouchState(boolean isTouched) {
        // ViewFlow passes false while a finger is on the banner, so the outer scroll and
        // pull-refresh are locked during a banner swipe and unlocked once it is lifted.
        if (isTouched) {
            HackyScrollView scrollView = (HackyScrollView) parentView.findViewById(R.id.scrollView);
            scrollView.setLocked(false);
            mPullRefreshLayout.setLocked(false);
        } else {
            HackyScrollView scrollView = (HackyScrollView) parentView.findViewById(R.id.scrollView);
            scrollView.setLocked(true);
            mPullRefreshLayout.setLocked(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_content:
                // Opens FragmentDiscoveryWestSeason in ContentActivity with no argument, then logs
                // the review event.
                ContentActivity.Launcher(getActivity(),FragmentDiscoveryWestSeason.class, null);
                UMengHelper.onEvent("WDF_Review");
                break;
            case R.id.sns_forum:
                // The forum shortcut opens a fixed channel, id "278", with an empty title inside
                // ContentActivity.
                ModeSNSChannel mModeSNSChannel = new ModeSNSChannel();
                mModeSNSChannel.title = "";
                mModeSNSChannel.channel_id = "278";
                ContentActivity.Launcher(getActivity(), FragmentChannel.class, mModeSNSChannel);
                UMengHelper.onEvent("XYJCHN_BTN");
                break;
        }
    }
}
