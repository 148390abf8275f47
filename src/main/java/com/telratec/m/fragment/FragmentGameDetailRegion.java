/*
 * Lists articles for one game in a pull-to-refresh list, keyed by a String passed as the
 * "arguments" bundle entry. initView builds an empty DiscoveryNewsListAdapter and a scroll helper,
 * and then onLoadData asks GameData for articles from the inherited mStart position. The listener
 * replaces the rows when mStart is 0 and appends them otherwise. It uses the response's page flag
 * to tell the scroll helper whether more can be loaded. Errors show a toast and the error view.
 */
package com.telratec.m.fragment;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.adapter.DiscoveryNewsListAdapter;
import com.telratec.m.data.GameData;
import com.telratec.m.model.VideoInfo;
import com.telratec.m.model.VideoListInfo;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.HackyListView;
import com.yalantis.phoenix.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FragmentGameDetailRegion extends BasicFragment  {

    /**
     * Request code matched in the listener; responses with other codes fall through the switch
     * without effect.
     */
    public static final int REQUEST_REGION_ID = 1;

    private PullToRefreshView mPullRefreshLayout;
    private HackyListView mListView;
    private DiscoveryNewsListAdapter mListViewAdapter;
    private ListViewScrollUtil mListViewScrollUtil;

    private Boolean mHasMore;
    private String mGameSrc;


    @Override
    protected void initView() {
        // A missing or non-String argument finishes the host activity, but the lines below still
        // run in that case, with mGameSrc left null.
        Serializable objGamesrc = getArguments().getSerializable("arguments");
        if (null != objGamesrc && objGamesrc instanceof String) {
            mGameSrc = (String) objGamesrc;
        } else {
            getActivity().finish();
        }
        mListView = (HackyListView) parentView.findViewById(R.id.pull_to_listview);
        List<VideoInfo> videoInfoList = new ArrayList<VideoInfo>();
        // The adapter starts with an empty list; rows arrive only through the listener.
        mListViewAdapter = new DiscoveryNewsListAdapter(getActivity(),videoInfoList);
        mListView.setAdapter(mListViewAdapter);
        mListViewScrollUtil = new ListViewScrollUtil(mListView , mListViewAdapter, this);

        mPullRefreshLayout = (PullToRefreshView) parentView.findViewById(R.id.pull_to_refresh);
        mPullRefreshLayout.setOnRefreshListener(this);

        onLoadData();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_common_layout;
    }


    @Override
    protected void onLoadData() {

        // Passes mStart as the start position; onSuccess reads mStart again to choose between
        // replacing and appending rows.
        GameData.getGameArticleList(
                REQUEST_REGION_ID,          // 请求码
                mStart,                     // 开始Item position
                mGameSrc,                   // 游戏src码
                VideoListInfo.class,
                mNetResponseListener);

    }

    private NetResponseListener mNetResponseListener = new NetResponseListener() {
        @Override
        public void onSuccess(int requestCode, Object object) {
            switch (requestCode) {
                case REQUEST_REGION_ID:
                    VideoListInfo videoList = (VideoListInfo) object;
                    List<VideoInfo> videoInfoList = videoList.getData();
                    // A null data list adds nothing. The spinner, the load state and the
                    // loading view are still reset, with no more pages.
                    if (null != videoInfoList) {
                        // An empty batch means no more pages; otherwise getIsPage() decides, with
                        // any non-zero value meaning more, so 1 gives true and 0 gives false.
                        if (videoInfoList.isEmpty()) {
                            mHasMore = false;
                        } else {
                            mHasMore = videoList.getIsPage() != 0;
                        }
                        // The first page (mStart 0) clears any existing rows before adding; later
                        // pages append.
                        if (mStart == 0 && null != mListViewAdapter) {
                            if (!mListViewAdapter.isEmpty()) {
                                mListViewAdapter.clear();
                            }
                            mListViewAdapter.add(videoInfoList);         // 添加视频列表数据
                        } else {
                            mListViewAdapter.add(videoInfoList);         // 追加视频列表数据
                        }
                        // Load state, spinner and loading view are reset in the same order as in
                        // the null branch, which always reports no more pages.
                        mListViewScrollUtil.loadFinish(mHasMore);
                        mPullRefreshLayout.setRefreshing(false);
                        hideLoadingView();
                    } else {
                        mListViewScrollUtil.loadFinish(false);
                        mPullRefreshLayout.setRefreshing(false);
                        hideLoadingView();
                    }
                    break;
            }
        }

        @Override
        public void onError(int requestCode, XSJNetError error) {
            switch (requestCode) {
                case REQUEST_REGION_ID:
                    // On failure load-more is marked finished with nothing more to load, the
                    // spinner stops, the server message is toasted and the error view is shown.
                    onLoadMoreFailed();
                    mListViewScrollUtil.loadFinish(false);
                    mPullRefreshLayout.setRefreshing(false);
                    ToastUtil.showToastCenterShort(getActivity(), error.getMessage());
                    showErrorView();
                    break;
            }
        }

        @Override
        public void onCache(int requestCode, String result) {

        }
    };


}
