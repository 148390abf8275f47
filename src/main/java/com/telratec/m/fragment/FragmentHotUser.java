/*
 * Shows a pull-to-refresh, paged list of users for one group. initView reads the group id from the
 * arguments, wires the list, the scroll helper and the refresh layout, registers on the event bus
 * and starts the first load. Each response either replaces the adapter content (first page) or
 * appends to it, then tells the scroll helper whether more pages remain. A relation-change event
 * stops the spinner and reloads, and the bus registration is undone in onDestroy.
 */
package com.telratec.m.fragment;

import android.widget.ListView;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.adapter.AdapterSNSHotUser;
import com.telratec.m.data.SNSData;
import com.telratec.m.event.EventRelationChannged;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSUserList;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.ToastUtil;
import com.yalantis.phoenix.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FragmentHotUser extends BasicFragment {

    private ListView mListView;
    private AdapterSNSHotUser mListViewAdapter;
    private ListViewScrollUtil mListViewScrollUtil;
    protected PullToRefreshView mPullRefreshLayout;

    private int groupId = 0;

    @Override
    protected void initView() {
        // Arguments must be set before this runs because getArguments() is dereferenced directly;
        // a missing or non-Integer "arguments" value leaves groupId at 0.
        Serializable s = getArguments().getSerializable("arguments");
        if (s != null && s instanceof Integer) {
            groupId = (Integer) s;
        }
        mListViewAdapter = new AdapterSNSHotUser(getActivity(), null);
        mListView = (ListView) parentView.findViewById(R.id.pull_refresh_listview);
        mListViewScrollUtil = new ListViewScrollUtil(mListView, mListViewAdapter, this);
        mPullRefreshLayout = (PullToRefreshView) parentView.findViewById(R.id.pull_to_refresh);
        mPullRefreshLayout.setOnRefreshListener(this);
        // Registering here is what lets onEvent receive EventRelationChannged posts; it is paired
        // with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // 加载数据
        onLoadData();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_discovery_news;
    }

    @Override
    protected void onLoadData() {
        // mStart is turned into a one-based page number, so mStart 0 requests page 1.
        SNSData.hotUserList(0, groupId, mStart + 1, netResponseListener);
    }

    @Override
    protected int getPageChange() {
        return 1;
    }

    private NetResponseListener netResponseListener = new NetResponseListener() {
        @Override
        public void onSuccess(int requestId, Object response) {

            NetModelSNSUserList info = (NetModelSNSUserList) response;
            // The first page replaces the rows so a pull-to-refresh drops stale users; later pages
            // are appended.
            if (mStart == 0) {
                mListViewAdapter.replace(info.data.list);
            } else {
                mListViewAdapter.add(info.data.list);
            }
            // Pages hold 9 users here: on the second page (mStart 1) with total 15, 2*9=18 > 15,
            // so loading stops; with total 20, 18 <= 20, so more pages may load.
            if ((mStart + 1) * 9 > info.data.total) {
                mListViewScrollUtil.loadFinish(false);
            } else {
                mListViewScrollUtil.loadFinish(true);
            }
            mPullRefreshLayout.setRefreshing(false);
        }

        @Override

        public void onError(int requestId, XSJNetError error) {
            ToastUtil.showToastCenterShort(getActivity(), error.getMessage());
            // The base class is told the load failed, and loadFinish(true) leaves further loading
            // possible so scrolling can retry.
            onLoadMoreFailed();
            mListViewScrollUtil.loadFinish(true);
            mPullRefreshLayout.setRefreshing(false);
        }

        @Override

        public void onCache(int requestId, String response) {
        }
    };

    private List<EventRelationChannged> channgedUIDList = new ArrayList<EventRelationChannged>();

    /**
     * Every relation change, whatever its content, reloads the list from the base class's
     * onReLoad.
     */
    public void onEvent(EventRelationChannged channged) {
        mPullRefreshLayout.setRefreshing(false);
        	onReLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
