/*
 * Shows the gift-card list for one game, identified by a String passed as the "arguments" bundle
 * entry, in a pull-to-refresh list. initView builds an empty adapter and a scroll helper, then
 * calls onLoadData, which asks CardData for cards starting at the inherited mStart. The listener's
 * onSuccess replaces the rows when mStart is 0 and appends them otherwise, then tells the scroll
 * helper whether more remain. The adapter is registered on the default EventBus from initView
 * until onDestroyView, and tapping a row opens GiftDetailActivity for that card.
 */
package com.telratec.m.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.activity.GiftDetailActivity;
import com.telratec.m.adapter.GiftListViewAdapter;
import com.telratec.m.data.CardData;
import com.telratec.m.model.CardInfo;
import com.telratec.m.model.CardInfoList;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.HackyListView;
import com.yalantis.phoenix.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 游戏下的礼包详情
 */

public class FragmentGameDetailGift extends BasicFragment implements AdapterView.OnItemClickListener {

    /**
     * Request code passed to CardData and matched in the listener's switch; responses with any
     * other code are ignored.
     */
    public static final int REQUEST_CARD_LIST = 1;

    private PullToRefreshView mPullRefreshLayout;
    private HackyListView mListView;
    private GiftListViewAdapter mListViewAdapter;
    private ListViewScrollUtil mListViewScrollUtil;

    /**
     * Recomputed on each successful response and handed to ListViewScrollUtil.loadFinish.
     */
    private Boolean mHasMore;
    private String mGameSrc;

    @Override
    protected void initView() {
        try {
            // Only a String argument is accepted; a missing entry or any other type finishes the
            // host activity, and nothing below is built.
            Serializable objGamesrc = (Serializable) getArguments().getSerializable("arguments");
            if (null != objGamesrc && objGamesrc instanceof String) {
                mGameSrc = (String) objGamesrc;
                LogUtils.d("gamesrc:" + mGameSrc);
                mListView = (HackyListView) parentView.findViewById(R.id.pull_to_listview);
                List<CardInfo> cardInfoList = new ArrayList<>();
                // The adapter starts empty and is filled only by the network listener.
                mListViewAdapter = new GiftListViewAdapter(getActivity(), cardInfoList , mListView, this);
                mListView.setAdapter(mListViewAdapter);
                mListView.setOnItemClickListener(this);
                mListViewScrollUtil = new ListViewScrollUtil(mListView , mListViewAdapter ,this );

                mPullRefreshLayout = (PullToRefreshView) parentView.findViewById(R.id.pull_to_refresh);
                mPullRefreshLayout.setOnRefreshListener(this);

                onLoadData();                           // 加载礼包详情数据
            /*
            注册eventbus，由适配器接收事件
             */
                EventBus.getDefault().register(mListViewAdapter);
            } else {
                getActivity().finish();
            }
        } catch (Exception e) {
            // Any exception thrown during setup, such as a null arguments bundle, is printed and
            // not rethrown.
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_common_layout;
    }

    @Override
    protected void onLoadData() {
        // The start position comes from the inherited mStart, and onSuccess reads mStart again to
        // choose between replacing and appending rows.
        CardData.getCardList(
                REQUEST_CARD_LIST,          // 请求码
                mStart,                     // 开始Item position
                mGameSrc,                   // 游戏src码
                CardInfoList.class,
                mNetResponseListener);
    }

    /**
     * Repeats the same request from the current mStart.
     */
    public void onLoginSuccess() {
        onLoadData();
    }

    private NetResponseListener mNetResponseListener = new NetResponseListener() {
        @Override
        public void onSuccess(int requestCode, Object object) {
            switch (requestCode) {
                case REQUEST_CARD_LIST:

                    CardInfoList cardList = (CardInfoList) object;
                    List<CardInfo> cardInfoList = cardList.getTips();
                    // A response with no tips list ends loading with loadFinish(true) and stops
                    // the spinner, leaving the rows and the loading view as they were.
                    if (null==cardInfoList){
                        mListViewScrollUtil.loadFinish(true);
                        mPullRefreshLayout.setRefreshing(false);
                        break;
                    }

                    // More remain when this batch is non-empty and mStart + 10 is below the total
                    // count: mStart 0 with count 25 gives 10 < 25, true; mStart 20 with count 25
                    // gives 30 < 25, false.
                    if (null != cardInfoList && !cardInfoList.isEmpty()
                            && (mStart + 10 < cardList.getCount())) {
                        mHasMore = true;
                    } else {
                        mHasMore = false;
                    }

                    // Start position 0 clears the current rows before adding; any other start
                    // appends after them.
                    if (mStart == 0 && null != mListViewAdapter) {
                        if (!mListViewAdapter.isEmpty()) {
                            mListViewAdapter.clear();
                        }
                        mListViewAdapter.add(cardInfoList);         // 添加礼包列表数据
                    } else {
                        mListViewAdapter.add(cardInfoList);         // 追加礼包列表数据
                    }
                    mListViewScrollUtil.loadFinish(mHasMore);
                    mPullRefreshLayout.setRefreshing(false);
                    hideLoadingView();
                    break;
            }
        }

        @Override
        public void onError(int requestCode, XSJNetError error) {
            switch (requestCode) {
                case REQUEST_CARD_LIST:
                    // On failure load-more is marked finished with nothing more to load, the
                    // spinner stops, the server message is toasted and the error view is shown.
                    onLoadMoreFailed();
                    mListViewScrollUtil.loadFinish(false);
                    mPullRefreshLayout.setRefreshing(false);
                    ToastUtil.showToastCenterShort(getActivity(), error.getMessage());
                    showErrorView();
                    break;
            }
        }

        @Override
        public void onCache(int requestCode, String result) {

        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the list's own adapter and is cast to CardInfo before it is handed
        // to GiftDetailActivity.
        CardInfo cardInfo = (CardInfo) parent.getAdapter().getItem(position);
        GiftDetailActivity.LauncherForResult(getActivity(), cardInfo);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initView, so the adapter stops receiving events once the
        // view is gone.
        EventBus.getDefault().unregister(mListViewAdapter);         // 解除注册eventbus
    }
}
