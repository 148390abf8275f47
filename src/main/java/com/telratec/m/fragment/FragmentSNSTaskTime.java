/*
 * Shows a paged, pull-to-refresh list of SNS tasks and marks a task as shared when a task-finished
 * event arrives. initView builds the adapter and scroll helper, requests the first page and
 * registers with EventBus, and onDestroy undoes the registration. Each load passes mStart + 1 to
 * SNSData.getTaskList. The listener replaces the rows on the first page, appends them on later
 * pages, and then tells the scroll helper whether more remain. Errors stop the spinner and show
 * the error view.
 */
package com.telratec.m.fragment;

import android.widget.ListView;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.adapter.AdapterSNSTaskTime;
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

public class FragmentSNSTaskTime extends BasicFragment {

    private ListView mListView;
    private AdapterSNSTaskTime mListViewAdapter;
    private ListViewScrollUtil mListViewScrollUtil;
    private FragmentInputMain mInput = new FragmentInputMain();

    protected PullToRefreshView mPullRefreshLayout;

    @Override
    protected void initView() {
        // The adapter starts with no data, so rows arrive only through replace or add in the
        // network listener.
        mListViewAdapter = new AdapterSNSTaskTime(getActivity(), null);
        mListView = (ListView) parentView.findViewById(R.id.pull_refresh_listview);
        mListViewScrollUtil = new ListViewScrollUtil(mListView, mListViewAdapter, this);
        mPullRefreshLayout = (PullToRefreshView) parentView.findViewById(R.id.pull_to_refresh);
        mPullRefreshLayout.setOnRefreshListener(this);
        onLoadData();
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_task_time;
    }

    @Override
    protected void onLoadData() {
        // mStart is zero-based, so the request asks for page mStart + 1, and onSuccess handles
        // only requestId 1.
        SNSData.getTaskList(1, 0, mStart + 1, netResponseListener);
    }

    @Override
    protected int getPageChange() {
        return 1;
    }


    protected NetResponseListener netResponseListener = new NetResponseListener() {

        @Override
        public void onCache(int requestId, String response) {

        }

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
                    // The flag is true while the rows requested so far, at ten a page, don't
                    // exceed the total. With a total of 25, mStart 1 gives 20 <= 25, which is
                    // true, and mStart 2 gives 30 <= 25, which is false.
                    mListViewScrollUtil.loadFinish((mStart + 1) * 10 <= info.data.total);
                    mPullRefreshLayout.setRefreshing(false);
                    hideLoadingView();
                    break;
            }

        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            // Every failed request, first page or later, ends the same way: a toast, a load-more
            // failure, loadFinish(false), the spinner off and the error view.
            ToastUtil.showToastCenterShort(getActivity(), error.getMessage());
            onLoadMoreFailed();
            mListViewScrollUtil.loadFinish(false);
            mPullRefreshLayout.setRefreshing(false);
            showErrorView();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onInterceptBackPressed() {
        // mInput is set at construction and never cleared in this class, so the null check always
        // passes and back presses go to that input fragment.
        return mInput != null ? mInput.onInterceptBackPressed() : super.onInterceptBackPressed();
    }

    /**
     * EventBus calls this on the main thread for each posted EventTaskFinished while the fragment
     * is registered, that is, between initView and onDestroy.
     */
    public void onEventMainThread(EventTaskFinished event) {
        LogUtils.d("onEventMainThread:" + event.getTaskId());
        // Anything thrown inside the block is swallowed, so a failed lookup or cast leaves the
        // list unchanged.
        try {
            // The probe carries only tid, and contains and indexOf compare with equals, so a row
            // matches only if TaskInfo.equals ignores the fields left unset.
            TaskInfo t = new TaskInfo();
            t.tid = event.getTaskId();
            if (mListViewAdapter.getDataList().contains(t)) {
                int index = mListViewAdapter.getDataList().indexOf(t);
                ((TaskInfo) mListViewAdapter.getDataList().get(index)).share_status = 1;
                mListViewAdapter.notifyDataSetChanged();
            }
        } catch (Throwable e) {

        }
    }
}
