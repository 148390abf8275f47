/*
 * Shows the article list for one game under a title bar that names the game; the game's
 * GameToolItem arrives in the "arguments" bundle entry. initView first fills the adapter from JSON
 * cached under CachKey.DIS_NEWS_LIST, then requests fresh data through VideoData using the item's
 * target category and the inherited mStart. For the first page, onCache stores the raw response
 * and keeps in isHasNew what saveCacheData returned. onSuccess reads that flag: when it is false
 * and no pull refresh is running, the cached rows are kept and the response is not applied.
 * parseData replaces the rows at mStart 0 and appends them otherwise.
 */
package com.telratec.m.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.adapter.DiscoveryNewsListAdapter;
import com.telratec.m.dao.CacheData;
import com.telratec.m.data.VideoData;
import com.telratec.m.model.GameToolItem;
import com.telratec.m.model.VideoInfo;
import com.telratec.m.model.VideoListInfo;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.CachKey;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.ToastUtil;
import com.yalantis.phoenix.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 游戏新闻详情页面
 */
public class FragmentGameNews extends BasicFragment implements View.OnClickListener {

    private ListView mListView;
    private GameToolItem gameInfo;
    private DiscoveryNewsListAdapter mListViewAdapter;
    private ListViewScrollUtil mListViewScrollUtil;
    protected PullToRefreshView mPullRefreshLayout;

    /**
     * Backing list handed to the adapter when it is created.
     */
    private List<VideoInfo> mVideoInfoList = new ArrayList<VideoInfo>();


    @Override
    protected void initView() {
        Serializable serializable = (Serializable) getArguments().getSerializable("arguments");  // 游戏详情模型
        // Anything other than a GameToolItem finishes the host activity and returns before any
        // view is touched.
        if (null != serializable && serializable instanceof GameToolItem) {
            gameInfo = (GameToolItem) serializable;
        } else {
            getActivity().finish();
            return;
        }

        parentView.findViewById(R.id.backview_id).setOnClickListener(this);
        ((TextView) parentView.findViewById(R.id.top_title_text)).setText(gameInfo.name);
        mListViewAdapter = new DiscoveryNewsListAdapter(getActivity(), mVideoInfoList);
        mListView = (ListView) parentView.findViewById(R.id.pull_refresh_listview);
        mListViewScrollUtil = new ListViewScrollUtil(mListView, mListViewAdapter, this);
        mPullRefreshLayout = (PullToRefreshView) parentView.findViewById(R.id.pull_to_refresh);
        mPullRefreshLayout.setOnRefreshListener(this);
        // Cached JSON is parsed with Gson into VideoListInfo and shown before the network request
        // is made.
        CacheData data = getCacheData(CachKey.DIS_NEWS_LIST);
        if (null != data) {
            VideoListInfo listInfo = new Gson().fromJson(data.getValue(), VideoListInfo.class);
            parseData(listInfo.getData());
        }
        onLoadData();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_game_news;
    }

    @Override
    protected void onLoadData() {
        // targetCatID must hold a decimal integer string, since Integer.parseInt throws
        // NumberFormatException otherwise.
        VideoData.getArticleList(0, Integer.parseInt(gameInfo.targetCatID), mStart, VideoListInfo.class, netResponseListener);
    }


    private boolean isHasNew = false;             // 是否缓存最新数据标识

    private NetResponseListener netResponseListener = new NetResponseListener() {
        @Override
        public void onSuccess(int requestCode, Object result) {
            // First page, no new cache saved and no pull refresh active: the response is not
            // applied, load-more stays enabled and the spinner is stopped.
            if (mStart == 0 && !isHasNew && !mPullRefreshLayout.isRefreshing()) {
                mListViewScrollUtil.loadFinish(true);
                mPullRefreshLayout.setRefreshing(false);
            } else {

                VideoListInfo videoListInfo = (VideoListInfo) result;
                List<VideoInfo> videoInfoList = videoListInfo.getData();
                // A null data list leaves the rows and the load state unchanged.
                if (null != videoInfoList) {
                    boolean mHasMore;
                    if (videoInfoList.isEmpty()) {
                        mHasMore = false;
                    } else {
                        // A non-zero getIsPage() means another page can be requested; an empty
                        // batch ends paging.
                        mHasMore = videoListInfo.getIsPage() != 0;
                    }
                    parseData(videoInfoList);
                    mListViewScrollUtil.loadFinish(mHasMore);
                    mPullRefreshLayout.setRefreshing(false);
                }

            }
        }

        @Override
        public void onError(int requestCode, XSJNetError ex) {
            ToastUtil.showToastCenterShort(getActivity(), ex.getMessage());
            onLoadMoreFailed();
            // An error passes true here, so load-more stays enabled after the failure toast.
            mListViewScrollUtil.loadFinish(true);
            mPullRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onCache(int requestCode, String result) {
            // Only first-page responses are written to the cache, and the save result decides
            // whether onSuccess applies the fresh list.
            if (mStart == 0) {
                isHasNew = saveCacheData(CachKey.DIS_NEWS_LIST, result);
            }
        }


    };

    /**
     * Shared by the cache restore in initView and by the network path; both rely on mStart being 0
     * to replace rather than append.
     */
    private void parseData(List<VideoInfo> videoInfoList) {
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
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.backview_id) {
            getActivity().onBackPressed();
        }
    }
}
