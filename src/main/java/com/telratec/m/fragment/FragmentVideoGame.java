/*
 * Shows a paged list of video articles for one event id, first from a saved cache and then from
 * the network. Requests go through VideoData with the fragment's mStart offset. For the first
 * page, onCache saves the raw response and records whether it was new, and onSuccess reads that
 * flag to decide whether the list must be redrawn. ListViewScrollUtil handles paging and is told
 * after each load whether more pages exist.
 */
package com.telratec.m.fragment;

import android.widget.ListView;

import com.google.gson.Gson;
import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.adapter.AnimeListViewAdapter;
import com.telratec.m.dao.CacheData;
import com.telratec.m.data.VideoData;
import com.telratec.m.model.VideoDataInfo;
import com.telratec.m.model.VideoListData;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.CachKey;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.ToastUtil;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class FragmentVideoGame extends BasicFragment {

    private ListView mListView;

    private List<VideoDataInfo> mDataInfoList = new ArrayList<VideoDataInfo>();

    private AnimeListViewAdapter mListViewAdapter;

    private ListViewScrollUtil mListViewScrollUtil;
    protected PullToRefreshView mPullRefreshLayout;

    /**
     * Event id sent with every list request.
     */
    private int eventId = 96;


    /**
     * Set by onCache for the first page from saveCacheData's result; while it is false, a
     * first-page response that is not a pull refresh is not redrawn.
     */
    private boolean isHasNew = false;
    @Override
    protected void initView() {
        mListViewAdapter = new AnimeListViewAdapter(getActivity(), mDataInfoList);
        mListView = (ListView) parentView.findViewById(R.id.pull_refresh_listview);
        mListViewScrollUtil = new ListViewScrollUtil(mListView, mListViewAdapter, this);
        mListViewScrollUtil.isHasSpace = true;
        mPullRefreshLayout = (PullToRefreshView) parentView.findViewById(R.id.pull_to_refresh);
        mPullRefreshLayout.setOnRefreshListener(this);

        // The cached first page is drawn before the request, and loadFinish(false) reports no
        // further pages until the network answers; a cache that fails to parse is logged and
        // ignored.
        CacheData cache = getCacheData(CachKey.VIDEO_GAME_LIST);
        if(cache != null){
            Gson gson = new Gson();
            try {
                VideoListData videoListCache = gson.fromJson(cache.getValue(), VideoListData.class);
                if(videoListCache.getData().size() > 0){
                    parseData(videoListCache.getData());
                    mListViewScrollUtil.loadFinish(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onLoadData();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_video_game;
    }

    @Override
    protected void onLoadData() {
        VideoData.getArticleList(0, eventId, mStart, VideoListData.class, netResponseListener);
    }

    protected void parseData(List<VideoDataInfo> infos) {
        // The first page (mStart 0) clears the adapter and replaces its content; later pages are
        // appended.
        if(mStart == 0 && mListViewAdapter != null) {
            if(!mListViewAdapter.isEmpty())
                mListViewAdapter.clear();
            mListViewAdapter.replace(infos);
        }else{
            mListViewAdapter.add(infos);
        }
    }
    private NetResponseListener netResponseListener = new NetResponseListener() {

        @Override
        public void onError(int requestId, XSJNetError error) {
            ToastUtil.showToastCenterShort(getActivity(), error.getMessage());
            onLoadMoreFailed();
            mListViewScrollUtil.loadFinish(true);
            mPullRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onSuccess(int requestId, Object response) {
            VideoListData videoListData = (VideoListData) response;
            List<VideoDataInfo> infos = videoListData.getData();
            // b tells the scroll helper whether more pages follow: false for an empty page or when
            // isPage is 0, true otherwise.
            boolean b;
            if (infos.isEmpty()) {
                b = false;
            } else {
                if (videoListData.getIsPage() == 0) {
                    b = false;
                }else{
                    b = true;
                }
            }

            // On a first-page load that is not a pull refresh and brought no new cache, the list
            // already drawn from cache in initView is kept as it is.
            if (mStart == 0 && !isHasNew && !mPullRefreshLayout.isRefreshing()) {

            }else {
                parseData(infos);
            }
            mListViewScrollUtil.loadFinish(b);
            mPullRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onCache(int requestId, String response) {
            // Only the first page is cached, and its save result sets isHasNew for the matching
            // onSuccess.
            if (mStart == 0) {
                isHasNew = saveCacheData(CachKey.VIDEO_GAME_LIST, response);
            }
        }
    };
}
