/*
 * Shows one user's posts as a paged list that can be pulled to refresh. initView reads the user
 * from the "arguments" bundle entry, picks the title from whether that user is the logged-in one
 * and otherwise from sex, wires the list, adapter and ListViewScrollUtil, then starts the first
 * load. Each load asks SNSData for one page of 10 feeds with request id 1. netResponseListener
 * either replaces the adapter's rows or appends them, then ends the refresh and load-more states.
 */
package com.telratec.m.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.adapter.AdapterTopic;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.data.SNSData;
import com.telratec.m.model.ModeSNSUser;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSUserFeedList;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.ToastUtil;
import com.yalantis.phoenix.PullToRefreshView;

import java.io.Serializable;

public class FragmentTopicMore extends BasicFragment implements View.OnClickListener  {
    private ListView mListView;
    private AdapterTopic mListViewAdapter;
    private ListViewScrollUtil mListViewScrollUtil;
    protected PullToRefreshView mPullRefreshLayout;
    
    private ModeSNSUser mModeSNSUser;

    @Override
    protected void initView() {
    		TextView title_text = (TextView) parentView.findViewById(R.id.top_title_text);
    	    parentView.findViewById(R.id.backview_id).setOnClickListener(this);
    	    
    	    Serializable data = getArguments().getSerializable("arguments");
    	    if(data != null && data instanceof ModeSNSUser)
    	    	mModeSNSUser = (ModeSNSUser)data;
    	    else
    	    	getActivity().onBackPressed();
    	    if (AccountHelper.isLoginUser(mModeSNSUser.uid)){
    	    	title_text.setText("我的帖子");
             }else if(mModeSNSUser.sex==1){
            	 title_text.setText("他的帖子");
             }else{
            	 title_text.setText("她的帖子");
             }
        mListViewAdapter = new AdapterTopic(getActivity(), null);
        mListView = (ListView) parentView.findViewById(R.id.pull_refresh_listview);
        mListViewScrollUtil = new ListViewScrollUtil(mListView, mListViewAdapter, this);
        /* 下拉刷新 */
        mPullRefreshLayout = (PullToRefreshView) parentView.findViewById(R.id.pull_to_refresh);
        mPullRefreshLayout.setOnRefreshListener(this);
 
        onLoadData();
    }
    
    @Override
    protected int getLayout() {
        return R.layout.fragment_user_topic;
    }
    
    @Override
    protected int getPageChange() {
        return 1;
    }

    @Override
    protected void onLoadData() {
    	// The page number sent is mStart + 1, so with mStart at 0 the request asks for page 1.
    	SNSData.userFeedList(1, mStart + 1, 10, mModeSNSUser.uid, AccountHelper.getToken(), netResponseListener);
    }
    
    protected NetResponseListener netResponseListener = new NetResponseListener() {

        @Override
        public void onSuccess(int requestId, Object response) {
           switch (requestId) {
           case 1:
        	   NetModelSNSUserFeedList info = (NetModelSNSUserFeedList) response;
                if (info.data.list != null) {
                    // mStart 0 is the first page, so its rows replace what an earlier refresh
                    // showed instead of piling up.
                    if (mStart == 0) {
                        mListViewAdapter.replace(info.data.list);
                    } else {
                        mListViewAdapter.add(info.data.list);
                    }
                }
                // True while the pages loaded so far do not exceed the total: with total 25,
                // mStart 1 gives 20 <= 25 (true) and mStart 2 gives 30 <= 25 (false).
                mListViewScrollUtil.loadFinish((mStart + 1) * 10 <= info.data.total);
                mPullRefreshLayout.setRefreshing(false);
                hideLoadingView();
           }

        }

        @Override
        public void onCache(int requestId, String response) {
        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            // Any failed request shows the error text, rolls back the load-more step, stops both
            // the loader and the pull spinner, and shows the error view.
            ToastUtil.showToastCenterShort(getActivity(), error.getMessage());
            onLoadMoreFailed();
            mListViewScrollUtil.loadFinish(false);
            mPullRefreshLayout.setRefreshing(false);
            showErrorView();
        }
    };
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backview_id:
            getActivity().onBackPressed();
            break;
        }
    }

}
