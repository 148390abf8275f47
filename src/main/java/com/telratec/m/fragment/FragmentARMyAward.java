/*
 * Shows the logged-in user's award list in a pull-to-refresh ListView and fetches it in pages
 * through one network request. initView wires the back and exchange buttons, adds a header row,
 * and attaches scroll-based loading and pull-to-refresh to this fragment before starting the first
 * load. onLoadData sends request id 1 for page mStart + 1, and netResponseListener handles the
 * reply. The mStart value, kept by the base class, decides whether a reply replaces the rows (0)
 * or is appended to them.
 */
package com.telratec.m.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.activity.WebViewActivity;
import com.telratec.m.adapter.AdapterARAwardInfo;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.data.SNSData;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelMyAwardList;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.ToastUtil;
import com.yalantis.phoenix.PullToRefreshView;

/**
 * 我的奖品兑换
 */
public class FragmentARMyAward extends BasicFragment {

    private AdapterARAwardInfo mListViewAdapter;
    private ListView mListView;
    protected PullToRefreshView mPullRefreshLayout;
    private ListViewScrollUtil mListViewScrollUtil;


    protected NetResponseListener netResponseListener = new NetResponseListener() {
        @Override
        public void onSuccess(int requestId, Object data) {
            // Only request id 1, the id onLoadData sends, is handled; replies for any other id are
            // ignored.
            switch (requestId) {
                case 1:
                    NetModelMyAwardList info = (NetModelMyAwardList) data;
                    // An mStart of 0 means the first page, so the adapter's rows are replaced, for
                    // example after a pull-to-refresh. Every later page is appended instead.
                    if (mStart == 0) {
                        mListViewAdapter.replace(info.data.list);
                    } else {
                        mListViewAdapter.add(info.data.list);
                    }
                    // Paging continues while (mStart + 1) * 10 <= total. With a total of 25: at
                    // mStart 0, 10 <= 25 keeps loading on; at mStart 2, 30 > 25 ends it.
                    mListViewScrollUtil.loadFinish((mStart + 1) * 10 <= info.data.total);
                    mPullRefreshLayout.setRefreshing(false);
                    break;
            }
        }

        // Cached JSON is not used, so the list fills only from live replies.
        @Override
        public void onCache(int requestId, String json) {

        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            // On any error the message is shown and paging is reported as finished with no more to
            // load. The spinner then stops and the error view appears.
            ToastUtil.showToastCenterShort(getActivity(), error.getMessage());
            onLoadMoreFailed();
            mListViewScrollUtil.loadFinish(false);
            mPullRefreshLayout.setRefreshing(false);
            showErrorView();
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.fragment_ar_my_award;
    }

    @Override
    protected void initView() {
        try {
            parentView.findViewById(R.id.backview_id).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();

                }
            });

            parentView.findViewById(R.id.exchange).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String url;
                    // The debug flag picks between the development and production exchange pages.
                    if(GlobalData.DEBUG){
                        url = "http://dev.rewards.example/lcm/rank_exchange/html/exchange.html?debug=true";

                    }else{
                        url = "http://app.rewards.example/zt/rank_exchange/html/exchange.html";
                    }

                    WebViewActivity.Launcher(getActivity(), url,"");
                }
            });
            mListViewAdapter = new AdapterARAwardInfo(getActivity(), null);
            mListView = (ListView) parentView.findViewById(R.id.pull_refresh_listview);
            // The ListView counts this header as its first position, so adapter rows start one
            // position later.
            mListView.addHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_ar_my_award_header,null,false));
            mListViewScrollUtil = new ListViewScrollUtil(mListView, mListViewAdapter, this);
            mPullRefreshLayout = (PullToRefreshView) parentView.findViewById(R.id.pull_to_refresh);
            mPullRefreshLayout.setOnRefreshListener(this);
            // The spinner is shown before the first request, and the listener clears it on both
            // success and error.
            mPullRefreshLayout.setRefreshing(true);
            onLoadData();
        } catch (Throwable tr) {
        }

    }

    @Override
    protected void onLoadData() {
        // Without a login no request is sent and the fragment backs out. Otherwise the page sent
        // is mStart + 1, so the request is one-based while mStart counts from 0.
        if(AccountHelper.isLogin())
            SNSData.getMyAward(1, mStart + 1, netResponseListener);
        else
            getActivity().onBackPressed();
    }

    @Override
    protected int getPageChange() {
        return 1;
    }
}
