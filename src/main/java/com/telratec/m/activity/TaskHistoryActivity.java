/*
 * Shows the signed-in account's experience history as a paged list under a header holding
 * nickname, portrait, progress toward the next level and running totals. onCreate builds the views
 * and requests page mPage. The shared listener fills the header, replaces or appends rows, and
 * decides whether another page exists. Pull-to-refresh resets mPage to 1, reaching the footer
 * increments it, and a failed request steps it back so the next attempt asks for the same page
 * again. The listener only reacts to request id 1.
 */
package com.telratec.m.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.BasicActivity;
import com.telratec.m.R;
import com.telratec.m.adapter.TaskHistoryAdapter;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.data.TaskData;
import com.telratec.m.model.AccountInfo;
import com.telratec.m.model.TaskHistoryData;
import com.telratec.m.model.TaskHistoryModel;
import com.telratec.m.model.TaskInfo;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 任务历史记录
 */
public class TaskHistoryActivity extends BasicActivity implements View.OnClickListener, ListViewScrollUtil.LoadData,
        PullToRefreshView.OnRefreshListener {


    private ListView mListView;
    /**
     * 1-based page number: onRefresh sets it to 1, loadMore raises it before requesting, and
     * onLoadMoreFailed lowers it again but never below 1.
     */
    private int mPage = 1;//当前加载页数
    private TaskHistoryAdapter mListViewAdapter;
    private ListViewScrollUtil mListViewScrollUtil;//ListView加载更多工具
    /**
     * Backing list handed to the adapter; rows are changed only through the adapter's clear and
     * add.
     */
    private List<TaskInfo> mTaskList = new ArrayList<>();

    private PullToRefreshView mPullRefreshLayout;//下拉刷新控件

    private TextView mTextView;//升级需要
    private TextView mTotalExpView;//总经验值
    private TextView mTotalRiceBallView;//总饭团数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // initView must run first, because the response listener uses mListViewScrollUtil,
        // mPullRefreshLayout and the header views.
        onLoadData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.top_title_text)).setText(R.string.history_record);
        findViewById(R.id.backview_id).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setFocusable(false);
        // Inflated against the ListView for layout params but not attached; addHeaderView makes it
        // scroll with the rows above the first task.
        View headerView = LayoutInflater.from(this).inflate(R.layout.item_task_history_header,mListView,false);
        mListView.addHeaderView(headerView);
        mListViewAdapter = new TaskHistoryAdapter(this, mTaskList);
        // The scroll helper calls back into this activity's loadMore when the footer is reached.
        mListViewScrollUtil = new ListViewScrollUtil(mListView, mListViewAdapter, this,false);
        mListViewScrollUtil.setFootView(LayoutInflater.from(this).inflate(R.layout.item_loading_more,mListView,false));
        mPullRefreshLayout = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullRefreshLayout.setOnRefreshListener(this);

        TextView nickNameView = (TextView) headerView.findViewById(R.id.nick_name);
        mTextView = (TextView) headerView.findViewById(R.id.text_desc);
        mTotalExpView = (TextView) headerView.findViewById(R.id.total_exp);
        mTotalRiceBallView = (TextView) headerView.findViewById(R.id.total_rice_ball);

        SimpleDraweeView accountIcon = (SimpleDraweeView) headerView.findViewById(R.id.portrait_icon);
        // Header identity is read once at creation and is not updated by later responses.
        AccountInfo accountInfo = AccountHelper.getAccountInfo();
        nickNameView.setText(accountInfo.getNickName());
        FrescoUtils.showImage(accountIcon,accountInfo.getPortrait());
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_task_history;
    }


    private NetResponseListener mNetResponseListener = new NetResponseListener() {

        @Override
        public void onCache(int requestId, String response) {

        }

        @Override
        public void onSuccess(int requestId, Object response) {
            switch (requestId) {
                case 1:
                    TaskHistoryModel model = (TaskHistoryModel) response;
                    TaskHistoryData data = model.getData();
                    // The header is refreshed from every successful page, including load-more
                    // pages.
                    initData(data);
                    List<TaskInfo> taskInfoList = data.getList();
                    // When the list is null, nothing below runs, so the footer, the refresh
                    // spinner and the loading view keep their current state.
                    if (taskInfoList != null) {
                        boolean isHasMore = false;
                        if (!taskInfoList.isEmpty()) {
                            // Assumes 10 rows per page: on page 3 with 4 rows, 20 + 4 = 24, so
                            // more pages exist only if list_total is above 24. An empty page
                            // always ends paging.
                            if ((mPage - 1) * 10 + taskInfoList.size() < data.list_total) {
                                isHasMore = true;
                            }
                        }
                        parseData(taskInfoList);
                        mListViewScrollUtil.loadFinish(isHasMore);
                        mPullRefreshLayout.setRefreshing(false);
                        hideLoadingView();
                    }

                    break;
            }
        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            switch (requestId) {
                case 1:
                    ToastUtil.showToastCenterShort(TaskHistoryActivity.this, error.getMessage());
                    // Rolls the page back and keeps load-more enabled, so the user can retry the
                    // same page.
                    onLoadMoreFailed();
                    mListViewScrollUtil.loadFinish(true);
                    mPullRefreshLayout.setRefreshing(false);
                    showErrorView();//显示错误状态
                    break;
            }
        }
    };

    @Override
    protected void onLoadData() { //加载数据
        // Requests the current mPage; the result arrives on mNetResponseListener.
        TaskData.userExpHistoryList(1, mPage, mNetResponseListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backview_id:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 处理返回列表数据
     *
     * @param dataList 页面列表数据
     */
    private void parseData(List<TaskInfo> dataList) {
        // Page 1 comes from the first load or a refresh, so the old rows are replaced rather than
        // appended.
        if (mPage == 1 && !mListViewAdapter.isEmpty()) { //第一页并且列表填充数据不为空
            mListViewAdapter.clear();
        }
        mListViewAdapter.add(dataList);
    }

    private void initData(TaskHistoryData data) {
        // Equal current and next levels with no experience needed is treated as the top level.
        if(data.current_level==data.next_level&&data.up_need_exp==0){
            mTextView.setText(getString(R.string.congraturation_up_to_top));
        }else {
            // The formatted text gets the needed experience and the next level.
            String text = String.format(Locale.getDefault(),getString(R.string.mili_update_fomat),data.up_need_exp,data.next_level);
            // The highlight runs from the end of the get_more prefix to where the mili_update_to
            // text begins. The format must start with get_more and contain mili_update_to, or the
            // span range is invalid.
            int start = getString(R.string.get_more).length();
            int end = text.indexOf(getString(R.string.mili_update_to));
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new ForegroundColorSpan(
                    getResources().getColor(R.color.main_blue_color)), start, end,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mTextView.setText(spannableString);
        }

        // Totals are formatted with the default locale, so the digits follow the device's
        // settings.
        mTotalExpView.setText(String.format(Locale.getDefault(),"%d",data.exp_all));
        mTotalRiceBallView.setText(String.format(Locale.getDefault(),"%d",data.credit_all));
    }

    @Override
    public void onRefresh() {
        // Going back to page 1 makes parseData clear the list when the response arrives.
        mPage = 1;
        try {
            onLoadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadMore() {
        LogUtils.d("loadMore:点击加载更多");
        try {
            // The page is raised before the request; onLoadMoreFailed undoes this if the request
            // fails.
            mPage++;
            onLoadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onLoadMoreFailed() {
        if (mPage > 1) {
            mPage--;
        }
    }

}
