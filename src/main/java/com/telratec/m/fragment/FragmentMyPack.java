/*
 * Shows the user's gift packs as a paged, pull-to-refresh list that opens GiftDetailActivity on
 * tap. initView first fills the list from JSON cached under CachKey.MY_PACK, then calls onLoadData
 * for page data under request id 0. onCache stores the first-page response and records in
 * isListHasNew what saveCacheData returned. onSuccess reads that flag to decide whether network
 * rows replace the cached ones. Rows enter the adapter through initListView, which clears them
 * first when mStart is 0.
 */
package com.telratec.m.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.activity.GiftDetailActivity;
import com.telratec.m.adapter.MyPackAdapter;
import com.telratec.m.dao.CacheData;
import com.telratec.m.data.CardData;
import com.telratec.m.model.CardInfo;
import com.telratec.m.model.CardInfoList;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.CachKey;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class FragmentMyPack extends BasicFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView mListView;
    private MyPackAdapter mListViewAdapter;
    protected PullToRefreshView mPullRefreshLayout;
    private ListViewScrollUtil mListViewScrollUtil;
    /**
     * Starts true, so the first network response is shown even if no cache callback has run yet.
     */
    private boolean isListHasNew = true;
    private List<CardInfo> mGameList = new ArrayList<CardInfo>();


    @Override
    protected int getLayout() {
        return R.layout.fragment_my_pack;
    }

    @Override
    protected void initView() {
        parentView.findViewById(R.id.backview_id).setOnClickListener(this);
        ((TextView)parentView.findViewById(R.id.top_title_text)).setText("我的礼包");
        mListView = (ListView) parentView.findViewById(R.id.pull_refresh_listview);
        mListViewAdapter = new MyPackAdapter(getActivity(),mGameList);
        mListViewScrollUtil = new ListViewScrollUtil(mListView, mListViewAdapter, this);
        mPullRefreshLayout = (PullToRefreshView) parentView.findViewById(R.id.pull_to_refresh);
        mPullRefreshLayout.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        // A missing or unreadable cache entry is caught and logged, so the network load below
        // still runs.
        try {
            CacheData cache = getCacheData(CachKey.MY_PACK);
            if (cache != null) {
                CardInfoList gameInfo = new Gson().fromJson(cache.getValue(), CardInfoList.class);
                initListView(gameInfo.getTips());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        onLoadData();
    }

    @Override
    protected void onLoadData() {
        // mStart is sent unchanged here, unlike the channel lists, which send mStart + 1.
        CardData.getMyCardList(0, mStart, CardInfoList.class, mNetResponseListener);
    }

    private NetResponseListener mNetResponseListener = new NetResponseListener() {
        @Override
        public void onSuccess(int requestId, Object response) {
            CardInfoList responseData;
            List<CardInfo> list;
            boolean hasMore;
            switch (requestId) {
                case 0:
                    // On the first page the rows are rebuilt only when isListHasNew is true or the
                    // user is pulling to refresh; otherwise the cached rows stay and only the
                    // loading view is hidden. Later pages are always applied.
                    if(mStart != 0 || isListHasNew || mPullRefreshLayout.isRefreshing()) {
                        responseData = (CardInfoList) response;
                        LogUtils.d("gameList:" + responseData.toString());
                        list = responseData.getTips();
                        if (list == null) {
                            return;
                        }
                        initListView(list);
                        // For example, mStart 0 with count 25 gives 10 < 25, so more can load;
                        // mStart 20 gives 30 < 25, which is false. An empty list also counts as
                        // the end.
                        hasMore = list != null && !list.isEmpty() && (mStart + 10 < responseData.getCount());
                        mListViewScrollUtil.loadFinish(hasMore);
                        mPullRefreshLayout.setRefreshing(false);
                    }
                    hideLoadingView();
                    break;
            }
        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            ToastUtil.showToast(getActivity(), error.getMessage());
            // The toast appears for any request id; the list reset applies to request 0 only.
            switch (requestId) {
                case 0:
                onLoadMoreFailed();
                mListViewScrollUtil.loadFinish(false);
                mPullRefreshLayout.setRefreshing(false);
                showErrorView();
                break;
            }
        }

        @Override
        public void onCache(int requestId, String response) {
            switch (requestId) {
                case 0:
                    // Only the first page is cached, matching the single cache entry that initView
                    // reads back at start-up.
                    if (mStart == 0) {
                        isListHasNew = saveCacheData(CachKey.MY_PACK, response);
                    }
                    break;
            }
        }
    };

    private void initListView(List<CardInfo> gameList){
        // Clearing on the first page keeps the network rows from being appended after the cached
        // rows shown at start-up.
        if ((mStart == 0) && (mListViewAdapter != null) && !mListViewAdapter.isEmpty()) {
            mListViewAdapter.clear();
        }
        mListViewAdapter.add(gameList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reading through parent.getAdapter() uses the adapter the ListView actually holds, so the
        // position matches its rows.
        CardInfo info = ((CardInfo) parent.getAdapter().getItem(position));
        GiftDetailActivity.Launcher(getActivity(), info);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.backview_id:
                getActivity().onBackPressed();
                break;
        }
    }
}
