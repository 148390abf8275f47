/*
 * Shows a paged list of discovery news articles with pull-to-refresh. initView first fills the
 * list from the cached JSON of the first page, then requests it from the network with eventId and
 * offset mStart. For the first page, onCache stores the response and records in isHasNew what
 * saveCacheData returned. onSuccess then either keeps the cached list or, through parseData,
 * replaces or appends the new items.
 */
package com.telratec.m.fragment;

import android.widget.ListView;

import com.google.gson.Gson;
import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.adapter.DiscoveryNewsListAdapter;
import com.telratec.m.dao.CacheData;
import com.telratec.m.data.VideoData;
import com.telratec.m.model.VideoInfo;
import com.telratec.m.model.VideoListInfo;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.CachKey;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.ToastUtil;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class FragmentDiscoveryNews extends BasicFragment{
    protected PullToRefreshView mPullRefreshLayout;

    private DiscoveryNewsListAdapter mListViewAdapter;
    private ListViewScrollUtil mListViewScrollUtil;
    private List<VideoInfo> mVideoInfoList = new ArrayList<VideoInfo>();
    private ListView mListView;
    private int eventId = 109;
    /**
     * Result of saving the latest first-page response; onSuccess reads it to decide whether the
     * list needs rebuilding.
     */
    private boolean isHasNew = false;

    @Override
    protected void initView() {
        mListViewAdapter = new DiscoveryNewsListAdapter(getActivity(), mVideoInfoList);
        mListView = (ListView) parentView.findViewById(R.id.pull_refresh_listview);
        mListViewScrollUtil = new ListViewScrollUtil(mListView, mListViewAdapter, this);
        // 是否有头部空间
        mListViewScrollUtil.isHasSpace = true;
        mPullRefreshLayout = (PullToRefreshView) parentView.findViewById(R.id.pull_to_refresh);
        mPullRefreshLayout.setOnRefreshListener(this);

        // A cached first page is shown before the request is sent, so the list already has content
        // while the request is pending.
        CacheData cache = this.getCacheData(CachKey.DIS_NEWS_LIST);
        if(cache != null){
            Gson gson = new Gson();
            VideoListInfo bean = gson.fromJson(cache.getValue(), VideoListInfo.class);
            List<VideoInfo> entity = bean.getData();
            parseData(entity);
        }

        onLoadData();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_discovery_news;
    }


    /**
     * 解析数据
     */
    private void parseData(List<VideoInfo> videoInfoList) {
        // Page zero replaces the adapter contents; later pages append to them.
        if (mStart == 0) {
            if (!mListViewAdapter.isEmpty()) {
                mListViewAdapter.clear();
            }
            mListViewAdapter.add(videoInfoList);
        } else {
            mListViewAdapter.add(videoInfoList);
        }
    }

    @Override
    protected void onLoadData() {
        VideoData.getArticleList(0, eventId, mStart, VideoListInfo.class,
                netResponseListener);
    }

    private NetResponseListener netResponseListener = new NetResponseListener() {
        @Override
        public void onCache(final int requestId, final String result) {
            if (mStart == 0) {
                 isHasNew = saveCacheData(CachKey.DIS_NEWS_LIST, result);
            }
        }

        @Override
        public void onSuccess(int requestId, Object obj) {
            // On the first page, when saving reported no new data and the user did not pull to
            // refresh, the cached items already shown are kept and only the load state is
            // finished.
            if(mStart == 0 && !isHasNew && !mPullRefreshLayout.isRefreshing()){
                mListViewScrollUtil.loadFinish(true);
                mPullRefreshLayout.setRefreshing(false);
            }else{
                VideoListInfo videoList = ((VideoListInfo) obj);
                List<VideoInfo> videoInfoList = videoList.getData();
                if (videoInfoList != null) {
                    boolean hasMore;
                    // An empty page ends paging; otherwise paging continues while getIsPage is
                    // non-zero.
                    if (videoInfoList.isEmpty()) {
                        hasMore = false;
                    } else {
                        hasMore = videoList.getIsPage() != 0 ? true : false;
                    }
                    parseData(videoInfoList);
                    mListViewScrollUtil.loadFinish(hasMore);
                    mPullRefreshLayout.setRefreshing(false);
                }
            }
        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            // On any error a toast shows the message, the base class handles the failed load, and
            // the list and spinner return to idle.
            ToastUtil.showToastCenterShort(getActivity(), error.getMessage());
            onLoadMoreFailed();
            mListViewScrollUtil.loadFinish(true);
            mPullRefreshLayout.setRefreshing(false);
        }
    };

}
