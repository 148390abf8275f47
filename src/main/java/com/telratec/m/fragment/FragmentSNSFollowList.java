/*
 * Lists the users one SNS user follows in a paged list with pull-to-refresh; the uid arrives as
 * the "arguments" string. initView sets up the scroll helper and refresh layout and requests the
 * first page. The listener replaces the adapter's items when mStart is 0 and appends them for
 * later pages. A failed request shows a toast and the error view and ends both loading states.
 */
package com.telratec.m.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.adapter.AdapterSNSUser;
import com.telratec.m.data.SNSData;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSUserList;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.ToastUtil;
import com.yalantis.phoenix.PullToRefreshView;

import java.io.Serializable;

public class FragmentSNSFollowList extends BasicFragment implements View.OnClickListener {
    private ListView mListView;
    private AdapterSNSUser mListViewAdapter;
    private ListViewScrollUtil mListViewScrollUtil;
    protected PullToRefreshView mPullRefreshLayout;
    private String uid;

    @Override
    protected void initView() {
        Serializable s = getArguments().getSerializable("arguments");
        if (null != s) {
            uid = (String) s;
        } else {
            getActivity().onBackPressed();
        }
        // The adapter is created empty; replace fills it from the first response.
        mListViewAdapter = new AdapterSNSUser(getActivity(), null);
        parentView.findViewById(R.id.back).setOnClickListener(this);
        mListView = (ListView) parentView.findViewById(R.id.pull_refresh_listview);
        mListViewScrollUtil = new ListViewScrollUtil(mListView, mListViewAdapter, this);

        mPullRefreshLayout = (PullToRefreshView) parentView.findViewById(R.id.pull_to_refresh);
        mPullRefreshLayout.setOnRefreshListener(this);

        onLoadData();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_user_follow;
    }

    @Override
    protected void onLoadData() {
        // Request code 1 ties this call to case 1 in onSuccess; the page sent is mStart + 1.
        SNSData.userFollowList(1, uid, mStart + 1, netResponseListener);
    }

    @Override
    protected int getPageChange() {
        return 1;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                getActivity().onBackPressed();
                break;
        }
    }

    protected NetResponseListener netResponseListener = new NetResponseListener() {

        @Override
        public void onSuccess(int requestCode, Object response) {
            switch (requestCode) {
                case 1:
                    NetModelSNSUserList info = (NetModelSNSUserList) response;
                    if (mStart == 0) {
                        mListViewAdapter.replace(info.data.list);
                    } else {
                        mListViewAdapter.add(info.data.list);
                    }

                    // More pages are reported while (mStart + 1) * 10 <= total: for a total of 15,
                    // mStart 0 gives 10 and passes true, while mStart 1 gives 20 and passes false.
                    mListViewScrollUtil.loadFinish((mStart + 1) * 10 <= info.data.total);
                    mPullRefreshLayout.setRefreshing(false);
                    hideLoadingView();
                    break;
            }
        }

        @Override
        public void onError(int requestCode, XSJNetError error) {
            // Any failure ends the load-more and pull-to-refresh states together, so the list can
            // be scrolled or pulled again.
            ToastUtil.showToastCenterShort(getActivity(), error.getMessage());
            onLoadMoreFailed();
            mListViewScrollUtil.loadFinish(false);
            mPullRefreshLayout.setRefreshing(false);
            showErrorView();
        }

        // Cached responses are dropped, because this body does nothing.
        @Override
        public void onCache(int requestCode, String response) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // On request code 10001 the spinner is shown and the request for the current mStart is
            // sent again.
            case 10001:
                mPullRefreshLayout.setRefreshing(true);
                onLoadData();
                break;
            default:
                break;
        }
    }

}
