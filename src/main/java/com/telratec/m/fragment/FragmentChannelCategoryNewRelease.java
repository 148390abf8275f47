/*
 * Shows a paged, pull-to-refresh list of one category's newest channels, requested through
 * SNSData.showCategoryNewChannelList under request id 1. The category id comes from the hosting
 * fragment's "arguments" String and is replaced through refreshById. The first page replaces the
 * adapter's items, and later pages append to them.
 */
package com.telratec.m.fragment;

import android.widget.ListView;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.adapter.AdapterChannelCategoryRelease;
import com.telratec.m.data.SNSData;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSSearchChannel;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.ToastUtil;
import com.yalantis.phoenix.PullToRefreshView;

import java.io.Serializable;

/**
 * 最新发布
 */
public class FragmentChannelCategoryNewRelease extends BasicFragment {

    private ListView mListView;
    private AdapterChannelCategoryRelease mListViewAdapter;
    private ListViewScrollUtil mListViewScrollUtil;
    protected PullToRefreshView mPullRefreshLayout;
    private String category_id;

    @Override
    protected void initView() {
        // A missing or non-String argument makes this finish the host activity.
        Serializable data = getArguments().getSerializable("arguments");
        if (data != null && data instanceof String) {
            category_id = (String) data;
        } else {
            getActivity().finish();
        }
        mListViewAdapter = new AdapterChannelCategoryRelease(getActivity(), null);
        mListView = (ListView) parentView.findViewById(R.id.pull_refresh_listview);
        mListViewScrollUtil = new ListViewScrollUtil(mListView, mListViewAdapter, this);
        mPullRefreshLayout = (PullToRefreshView) parentView.findViewById(R.id.pull_to_refresh);
        mPullRefreshLayout.setOnRefreshListener(this);
        // Requests the first page right after the views are set up.
        onLoadData();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_my_join_channel;
    }

    @Override
    protected void onLoadData() {
        // The page sent is mStart + 1, so an mStart of 0 requests page 1.
        SNSData.showCategoryNewChannelList(1, mStart + 1, category_id, netResponseListener);
    }

    @Override
    protected int getPageChange() {
        return 1;
    }

    protected NetResponseListener netResponseListener = new NetResponseListener() {
        @Override
        public void onSuccess(int requestId, Object response) {
            switch (requestId) {
                case 1:
                    NetModelSNSSearchChannel info = (NetModelSNSSearchChannel) response;
                    if (mStart == 0) {
                        mListViewAdapter.replace(info.data.list);
                    } else {
                        mListViewAdapter.add(info.data.list);
                    }
                    // Counts ten items per page. With total 12, mStart 0 gives 10 <= 12, which is
                    // true, and mStart 1 gives 20 <= 12, which is false.
                    mListViewScrollUtil.loadFinish((mStart + 1) * 10 <= info.data.total);
                    mPullRefreshLayout.setRefreshing(false);
                    hideLoadingView();
                    break;
            }
        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            ToastUtil.showToastCenterShort(getActivity(), error.getMessage());
            onLoadMoreFailed();
            // A failed load stops the spinner and shows the error view.
            mListViewScrollUtil.loadFinish(true);
            mPullRefreshLayout.setRefreshing(false);
            showErrorView();
        }

        @Override
        public void onCache(int requestId, String response) {

        }
    };

    /**
     * Must run after initView, which sets mPullRefreshLayout; it stores the new id, shows the
     * spinner and reloads.
     */
    public void refreshById(String catId) {
        category_id = catId;
        mPullRefreshLayout.setRefreshing(true);
        onReLoad();
    }
}
