/*
 * Shows a paged, pull-to-refresh list of channels for the user id given to newInstance. initView
 * wires the adapter, scroll helper and refresh view to this fragment and calls onLoadData, which
 * requests page mStart + 1 under request id 1. The listener replaces rows on the first page or
 * appends them after it, and tells the scroll helper whether more remain. It then clears the
 * refresh and loading states; errors show a toast and the error view instead.
 */
package com.telratec.m.fragment;

import android.os.Bundle;
import android.widget.ListView;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.adapter.AdapterHotChannel;
import com.telratec.m.data.SNSData;
import com.telratec.m.model.ModeSNSChannel;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSSearchChannel;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建的频道
 *
 */
public class FragmentMyCreateChannel extends BasicFragment {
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
                    // With mStart at 0 the adapter's rows are replaced, so a reload drops stale
                    // entries; any other mStart appends the new page after the rows already shown.
                    if (mStart == 0) {
                        mListViewAdapter.replace(info.data.list);
                    } else {
                        mListViewAdapter.add(info.data.list);
                    }
                    // Counts ten channels per page: with list_total 25, mStart 0 gives 10 <= 25,
                    // so loading more stays possible, while mStart 2 gives 30 <= 25, which is
                    // false, and loading stops.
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
            mListViewScrollUtil.loadFinish(false);
            mPullRefreshLayout.setRefreshing(false);
            showErrorView();
        }

        @Override
        public void onCache(int requestId, String response) {

        }
    };

    public static FragmentMyCreateChannel newInstance(String arg) {
        Bundle args = new Bundle();
        FragmentMyCreateChannel fragment = new FragmentMyCreateChannel();
        // initView reads the user id back from this "arguments" key, so the fragment must be built
        // through this method to have one.
        args.putString("arguments", arg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        LogUtils.d("FragmentMyCreateChannel initView");
        Bundle bundle = getArguments();
        uid = bundle.getString("arguments");
        List<ModeSNSChannel> dataList = new ArrayList<>();
        mListViewAdapter = new AdapterHotChannel(getActivity(), dataList);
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
        // The page sent is mStart + 1, so mStart 0 requests page 1.
        SNSData.myCreateChannelList(1, mStart + 1, uid, netResponseListener);
    }

    @Override
    protected int getPageChange() {
        return 1;
    }
}
