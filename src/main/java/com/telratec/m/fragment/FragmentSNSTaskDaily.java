/*
 * Shows two expandable task lists, the periodic tasks and the one-off new-hand tasks, from one
 * network request and lets the user page through each list locally. onLoadData() asks SNSData for
 * the task list with request id 1. onSuccess works out each list's page count at six items per
 * page, then initListView() fills both adapters, sets the load-more buttons and hides empty
 * sections. A load-more click raises that list's current page and passes it to its adapter without
 * a new request, while pull-to-refresh resets both pages to 1 and reloads. The fragment is
 * registered with EventBus from initView() until onDestroy(), so finished-task events update both
 * adapters.
 */
package com.telratec.m.fragment;

import android.view.View;
import android.widget.ExpandableListView;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.adapter.TaskExpandableListAdapter;
import com.telratec.m.data.SNSData;
import com.telratec.m.event.EventTaskFinished;
import com.telratec.m.model.TaskInfo;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSTask;
import com.telratec.m.net.model.NetModelSNSTaskInfo;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;
import com.yalantis.phoenix.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FragmentSNSTaskDaily extends BasicFragment implements View.OnClickListener, PullToRefreshView.OnRefreshListener {
    private ExpandableListView mGroupListView;
    private ExpandableListView mNewHandListView;
    private View mGroupLoadView;
    private View mNewHandLoadView;
    private TaskExpandableListAdapter mGroupAdapter;
    private TaskExpandableListAdapter mNewHandAdapter;
    private PullToRefreshView mPullRefreshLayout;
    private List<TaskInfo> mGroupTaskInfos = new ArrayList<>();
    private List<TaskInfo> mNewHandTaskInfos = new ArrayList<>();
    /**
     * Current and total pages per list start at 1 and drive the load-more buttons; the totals are
     * recalculated on every successful load.
     */
    private int mGroupCurrPage = 1;
    private int mNewHandCurrPage = 1;
    private int mGroupTotalPage = 1;
    private int mNewHandTotalPage = 1;
    private View mGroupLayout;
    private View mNewHandLayout;


    @Override
    public void initView() {
        mGroupLayout = parentView.findViewById(R.id.group_layout);
        mNewHandLayout = parentView.findViewById(R.id.newhand_layout);
        mGroupLoadView = parentView.findViewById(R.id.group_load_more);
        mGroupLoadView.setOnClickListener(this);
        mNewHandLoadView = parentView.findViewById(R.id.newhand_load_more);
        mNewHandLoadView.setOnClickListener(this);
        mGroupListView = (ExpandableListView) parentView.findViewById(R.id.group_expandable_listview);
        // Passing null removes the default expand arrow.
        mGroupListView.setGroupIndicator(null);
        mGroupListView.setFocusable(false);
        mGroupAdapter = new TaskExpandableListAdapter(getActivity(), mGroupTaskInfos);
        mGroupListView.setAdapter(mGroupAdapter);
        mNewHandListView = (ExpandableListView) parentView.findViewById(R.id.newhand_expandable_listview);
        mNewHandListView.setGroupIndicator(null);
        mNewHandListView.setFocusable(false);
        mNewHandAdapter = new TaskExpandableListAdapter(getActivity(), mNewHandTaskInfos);
        mNewHandListView.setAdapter(mNewHandAdapter);
        mPullRefreshLayout = (PullToRefreshView) parentView.findViewById(R.id.pull_to_refresh);
        mPullRefreshLayout.setOnRefreshListener(this);
        // The first load is requested here and its result arrives through mNetResponseListener.
        onLoadData();
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_task_daily;
    }

    @Override
    protected void onLoadData() {
        SNSData.getTaskList(1, 1, 1, mNetResponseListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_load_more:
                // The guard keeps the current page at or below the total, so clicks on the last
                // page do nothing.
                if (mGroupCurrPage < mGroupTotalPage) {
                    mGroupCurrPage++;
                    mGroupAdapter.loadingPage(mGroupCurrPage);
                    showGroupLoadMore();
                }
                break;
            case R.id.newhand_load_more:
                if (mNewHandCurrPage < mNewHandTotalPage) {
                    mNewHandCurrPage++;
                    mNewHandAdapter.loadingPage(mNewHandCurrPage);
                    showNewHandLoadMore();
                }
                break;
        }
    }

    private void initListView(NetModelSNSTaskInfo data) {
        // A refresh resets both pages to 1, so when entries are already present the list given to
        // the adapter is cleared and the adapter is put back on page 1 before new data is added.
        // On the first load the lists are empty and this step is skipped.
        if (mGroupCurrPage == 1 && !mGroupTaskInfos.isEmpty()) {
            mGroupTaskInfos.clear();
            mGroupAdapter.loadingPage(mGroupCurrPage);
        }
        if (mNewHandCurrPage == 1 && !mNewHandTaskInfos.isEmpty()) {
            mNewHandTaskInfos.clear();
            mNewHandAdapter.loadingPage(mNewHandCurrPage);
        }
        // period feeds the group list and disposable feeds the new-hand list.
        mGroupAdapter.add(data.period);
        mNewHandAdapter.add(data.disposable);
        showGroupLoadMore();
        showNewHandLoadMore();
        // A section whose adapter has no groups is removed from the layout entirely.
        if (mGroupAdapter.getGroupCount() == 0) {
            mGroupLayout.setVisibility(View.GONE);
        } else {
            mGroupLayout.setVisibility(View.VISIBLE);
        }
        if (mNewHandAdapter.getGroupCount() == 0) {
            mNewHandLayout.setVisibility(View.GONE);
        } else {
            mNewHandLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showGroupLoadMore() {
        // The button hides once the last page is reached; with zero tasks the total is 0, so page
        // 1 already counts as past the end.
        if (mGroupCurrPage >= mGroupTotalPage) {
            mGroupLoadView.setVisibility(View.GONE);
        } else {
            mGroupLoadView.setVisibility(View.VISIBLE);
        }
    }

    private void showNewHandLoadMore() {
        if (mNewHandCurrPage >= mNewHandTotalPage) {
            mNewHandLoadView.setVisibility(View.GONE);
        } else {
            mNewHandLoadView.setVisibility(View.VISIBLE);
        }
    }

    private NetResponseListener mNetResponseListener = new NetResponseListener() {
        @Override
        public void onSuccess(int requestId, Object response) {
            switch (requestId) {
                case 1:
                    NetModelSNSTask model = (NetModelSNSTask) response;
                    // Ceiling division by six: 13 tasks give 13 / 6 + 1 = 3 pages, 12 give 2, and
                    // 0 give 0.
                    mGroupTotalPage = (model.data.period.size() % 6 == 0) ? (model.data.period.size() / 6) : (model.data.period.size() / 6 + 1);
                    mNewHandTotalPage = (model.data.disposable.size() % 6 == 0) ? (model.data.disposable.size() / 6) : (model.data.disposable.size() / 6 + 1);
                    initListView(model.data);
                    mPullRefreshLayout.setRefreshing(false);
                    hideLoadingView();
                    break;
            }
        }

        @Override
        public void onCache(int requestId, String response) {
        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            switch (requestId) {
                case 1:
                    // On failure the spinner stops, the lists and page counters are left as they
                    // were, and the error view and a toast with the message are shown.
                    mPullRefreshLayout.setRefreshing(false);
                    showErrorView();
                    ToastUtil.showToastCenterShort(getActivity(), error.getMessage());
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        mGroupCurrPage = 1;
        mNewHandCurrPage = 1;
        onLoadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this on the main thread; the task id goes to both adapters because nothing
     * here records which list holds it.
     */
    public void onEventMainThread(EventTaskFinished event) {
        LogUtils.d("onEventMainThread:" + event.getTaskId());
        mGroupAdapter.updateItem(event.getTaskId());
        mNewHandAdapter.updateItem(event.getTaskId());
    }
}
