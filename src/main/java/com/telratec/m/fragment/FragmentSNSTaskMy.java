/*
 * Lists the user's own tasks page by page, with scroll-driven loading and pull-to-refresh.
 * onLoadData() requests page mStart + 1 through SNSData with request id 1. onSuccess replaces the
 * adapter's data for the first page or appends later pages, then tells ListViewScrollUtil whether
 * more remain. A finished-task event reloads the list when that task is not already in it.
 */
package com.telratec.m.fragment;

import android.widget.ListView;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.adapter.AdapterSNSTaskMy;
import com.telratec.m.data.SNSData;
import com.telratec.m.event.EventTaskFinished;
import com.telratec.m.model.TaskInfo;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSTask;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;
import com.yalantis.phoenix.PullToRefreshView;

import de.greenrobot.event.EventBus;

public class FragmentSNSTaskMy extends BasicFragment {
    private ListView mListView;
    private AdapterSNSTaskMy mListViewAdapter;
    private ListViewScrollUtil mListViewScrollUtil;
    private FragmentInputMain mInput = new FragmentInputMain();
    protected PullToRefreshView mPullRefreshLayout;

    @Override
    protected void initView() {
        mListViewAdapter = new AdapterSNSTaskMy(getActivity(), null);
        mListView = (ListView) parentView.findViewById(R.id.pull_refresh_listview);
        // ListViewScrollUtil ties the list, adapter and this fragment together; after each
        // response loadFinish() reports back whether more pages can be loaded.
        mListViewScrollUtil = new ListViewScrollUtil(mListView, mListViewAdapter, this);
        mPullRefreshLayout = (PullToRefreshView) parentView.findViewById(R.id.pull_to_refresh);
        mPullRefreshLayout.setOnRefreshListener(this);
        onLoadData();
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_task_my;
    }

    @Override
    protected void onLoadData() {
        // mStart comes from BasicFragment; onSuccess treats 0 as the first page, and in that case
        // this requests page 1.
        SNSData.getUserTaskList(1, mStart + 1, netResponseListener);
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
                    NetModelSNSTask info = (NetModelSNSTask) response;
                    if (mStart == 0) {
                        mListViewAdapter.replace(info.data.list);
                    } else {
                        mListViewAdapter.add(info.data.list);
                    }

                    // More pages are assumed while the items up to and including this page fit
                    // within total at ten per page: total 25 gives true for mStart 0 (10) and 1
                    // (20), and false for 2 (30).
                    mListViewScrollUtil.loadFinish((mStart + 1) * 10 <= info.data.total);
                    mPullRefreshLayout.setRefreshing(false);
                    hideLoadingView();
                    break;
            }
        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            ToastUtil.showToastCenterShort(getActivity(), error.getMessage());
            // Any failure, including one during load-more, reports no further pages, stops the
            // refresh spinner and shows the error view.
            onLoadMoreFailed();
            mListViewScrollUtil.loadFinish(false);
            mPullRefreshLayout.setRefreshing(false);
            showErrorView();
        }

        @Override
        public void onCache(int requestId, String response) {
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onInterceptBackPressed() {
        // Back presses are passed to mInput, and its result decides whether this fragment consumes
        // them.
        return (mInput != null) ? mInput.onInterceptBackPressed() : super.onInterceptBackPressed();
    }

    public void onEventMainThread(EventTaskFinished event) {
        LogUtils.d("onEventMainThread:" + event.getTaskId());
        // Errors during the check are caught and ignored, so a failed lookup neither reloads the
        // list nor breaks event delivery.
        try {
            // The probe holds only tid, so the contains check depends on how TaskInfo compares
            // instances; when there is no match, the whole list is reloaded.
            TaskInfo t = new TaskInfo();
            t.tid = event.getTaskId();
            if (!mListViewAdapter.getDataList().contains(t)) {
                onReLoad();
            }
        } catch (Throwable e) {
        }
    }
}
