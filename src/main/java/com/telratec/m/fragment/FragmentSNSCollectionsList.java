/*
 * Shows one SNS user's collection feed in a staggered grid under a header with their avatar, name
 * and collection total. The user comes from the "arguments" bundle entry. initView fills the
 * header, wires the grid's scroll helper and pull-to-refresh, then requests the first page.
 * onLoadData sends page mStart + 1 with the max_id cursor from the previous response. The listener
 * replaces the grid's items on the first page and appends them on later ones.
 */
package com.telratec.m.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.adapter.AdapterSNSCollection;
import com.telratec.m.data.SNSData;
import com.telratec.m.model.ModeSNSUser;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSUserFeedList;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.StaggeredGridViewScrollUtil;
import com.telratec.m.utils.ToastUtil;
import com.yalantis.phoenix.PullToRefreshView;

import java.io.Serializable;

public class FragmentSNSCollectionsList extends BasicFragment implements View.OnClickListener {

    private StaggeredGridView mListView;
    private AdapterSNSCollection mListViewAdapter;
    private StaggeredGridViewScrollUtil mListViewScrollUtil;
    protected PullToRefreshView mPullRefreshLayout;

    private SimpleDraweeView icon;
    private ModeSNSUser modeSNSUser;
    private TextView count;
    private TextView name;

    /**
     * Cursor taken from each response and sent with the next request; 0 for the very first
     * request.
     */
    private int max_id = 0;

    @Override
    protected void initView() {
        Serializable s = getArguments().getSerializable("arguments");
        if (null != s) {
            modeSNSUser = (ModeSNSUser) s;
        } else {
            // Going back does not stop this method, so return before the lines below read
            // modeSNSUser.
            getActivity().onBackPressed();
            return;
        }

        icon = (SimpleDraweeView) parentView.findViewById(R.id.icon);
        count = (TextView) parentView.findViewById(R.id.count);
        name = (TextView) parentView.findViewById(R.id.name);

        // Shows the total followed by "P", so a total of 12 becomes "12P".
        count.setText(modeSNSUser.collections_list_total + "P");
        name.setText(TextUtils.isEmpty(modeSNSUser.uname) ? "" : modeSNSUser.uname);
        if (!TextUtils.isEmpty(modeSNSUser.avatar_middle)) {
            FrescoUtils.showImage(icon, modeSNSUser.avatar_middle);
        }
        parentView.findViewById(R.id.back).setOnClickListener(this);

        // The adapter starts without items; the first successful response fills it and only then
        // attaches it to the grid.
        mListViewAdapter = new AdapterSNSCollection(getActivity(), null);
        mListView = (StaggeredGridView) parentView.findViewById(R.id.pull_refresh_listview);
        mListViewScrollUtil = new StaggeredGridViewScrollUtil(mListView, mListViewAdapter, this);

        mPullRefreshLayout = (PullToRefreshView) parentView.findViewById(R.id.pull_to_refresh);
        mPullRefreshLayout.setOnRefreshListener(this);

        onLoadData();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_user_collections;
    }

    @Override
    protected void onLoadData() {
        // Request code 1 is the code onSuccess matches in its switch; the page number sent is one
        // more than mStart.
        SNSData.collectionsFeedList(1, modeSNSUser.uid, mStart + 1, max_id, netResponseListener);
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
                    NetModelSNSUserFeedList info = (NetModelSNSUserFeedList) response;
                    LogUtils.e("ttttt=====" + info.data.list.size());
                    // When mStart is 0 the items replace the old ones and the adapter is set on
                    // the grid again; otherwise they are appended to what is shown.
                    if (mStart == 0) {
                        mListViewAdapter.replace(info.data.list);
                        mListView.setAdapter(mListViewAdapter);
                    } else {
                        mListViewAdapter.add(info.data.list);
                    }

                    // Saved so the next onLoadData call sends this response's cursor.
                    max_id = info.max_id;
                    // Passes true while (mStart + 1) * 10 is within the total: with a total of 35,
                    // mStart 2 gives 30 <= 35 and passes true, while mStart 3 gives 40 and passes
                    // false.
                    mListViewScrollUtil.loadFinish((mStart + 1) * 10 <= info.data.total);
                    mPullRefreshLayout.setRefreshing(false);
                    hideLoadingView();
                    break;
            }
        }

        @Override
        public void onError(int requestCode, XSJNetError error) {
            // A failure ends both the load-more and pull-to-refresh states and shows the error
            // view, whichever page was being fetched.
            ToastUtil.showToastCenterShort(getActivity(), error.getMessage());
            onLoadMoreFailed();
            mListViewScrollUtil.loadFinish(false);
            mPullRefreshLayout.setRefreshing(false);
            showErrorView();
        }

        // The body is empty, so cached responses never update the grid; only live responses do.
        @Override
        public void onCache(int requestCode, String response) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10001:
                // For request code 10001 the fragment shows the refresh spinner and repeats the
                // request for the current mStart.
                mPullRefreshLayout.setRefreshing(true);
                onLoadData();
                break;
            default:
                break;
        }
    }

}
