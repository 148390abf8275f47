/*
 * Shows a paged, pull-to-refresh list of the channels the given user has joined. onLoadData asks
 * SNSData for page mStart + 1 under request id 1. The shared listener fills the adapter, tells the
 * scroll helper whether another page exists, and clears the refresh and loading states; on failure
 * it shows a toast and the error view instead.
 */
package com.telratec.m.fragment;

import android.os.Bundle;
import android.widget.ListView;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.adapter.AdapterHotChannel;
import com.telratec.m.data.SNSData;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSSearchChannel;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;
import com.yalantis.phoenix.PullToRefreshView;

/**
 * 加入的频道
 */
public class FragmentMyJoinChannel extends BasicFragment {
    private ListView mListView;
    private AdapterHotChannel mListViewAdapter;
    protected PullToRefreshView mPullRefreshLayout;
    private ListViewScrollUtil mListViewScrollUtil;
    private String uid;

    protected NetResponseListener netResponseListener = new NetResponseListener() {
        @Override
        public void onSuccess(int requestId, Object response) {
            switch (requestId) {
                case 1:
                    NetModelSNSSearchChannel info = (NetModelSNSSearchChannel) response;
                    // The first page replaces the adapter's rows; later pages are appended after
                    // the ones already shown.
                    if(mStart==0) {
                        mListViewAdapter.replace(info.data.list);
                    }else {
                        mListViewAdapter.add(info.data.list);
                    }
                    // Counts ten channels per page: mStart 1 with list_total 15 gives 20 <= 15,
                    // which is false, so loadFinish is told nothing more remains.
                    mListViewScrollUtil.loadFinish((mStart + 1) * 10 <= info.data.list_total ? true : false);
                    mPullRefreshLayout.setRefreshing(false);

                    hideLoadingView();
                    break;
            }

        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            ToastUtil.showToastCenterShort(getActivity(), error.getMessage());
            onLoadMoreFailed();
            // After an error, loadFinish receives false, the same value it gets on the last page.
            mListViewScrollUtil.loadFinish(false);
            mPullRefreshLayout.setRefreshing(false);
            showErrorView();
        }

        @Override
        public void onCache(int requestId, String response) {

        }
    };

    public static FragmentMyJoinChannel newInstance(String arg) {
        Bundle args = new Bundle();
        FragmentMyJoinChannel fragment = new FragmentMyJoinChannel();
        // The user id is stored under "arguments", the key initView reads it back from.
        args.putString("arguments", arg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        LogUtils.d("FragmentMyJoinChannel initView");
        Bundle bundle = getArguments();
        uid = bundle.getString("arguments");
        // The adapter starts with a null list, unlike the create-channel fragment's empty list;
        // rows arrive with the first response through replace.
        mListViewAdapter = new AdapterHotChannel(getActivity(), null);
        mListView = (ListView) parentView.findViewById(R.id.pull_refresh_listview);
        mListViewScrollUtil = new ListViewScrollUtil(mListView, mListViewAdapter, this);
        mPullRefreshLayout = (PullToRefreshView) parentView.findViewById(R.id.pull_to_refresh);
        mPullRefreshLayout.setOnRefreshListener(this);
        onLoadData();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_my_join_channel;
    }

    @Override
    protected void onLoadData() {
        SNSData.myJoinChannelList(1, mStart+1, uid, netResponseListener);
    }

    @Override
    protected int getPageChange() {
        return 1;
    }
}
