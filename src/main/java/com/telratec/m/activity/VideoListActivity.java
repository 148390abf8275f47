/*
 * Shows a two-column grid of videos for one category, taken from the "title" and "cid" extras of
 * the launching Intent. A ListView displays a GridSupportAdapter set to two columns, which wraps a
 * VideoGridViewAdapter; the wrapped adapter reads mDataInfoList. Paging works by offset mStart in
 * steps of 10: reLoad sets it to 0, onLoadMore adds 10, and a failure subtracts 10. The listener
 * replaces the list when mStart is 0 and otherwise appends, then enables or disables load-more
 * from the response's isPage value.
 */
package com.telratec.m.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telratec.basic.BasicActivity;
import com.telratec.m.R;
import com.telratec.m.adapter.GridSupportAdapter;
import com.telratec.m.adapter.VideoGridViewAdapter;
import com.telratec.m.data.VideoData;
import com.telratec.m.model.VideoInfo;
import com.telratec.m.model.VideoListInfo;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.ToastUtil;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表页面
 */
public class VideoListActivity extends BasicActivity implements View.OnClickListener {

    private ListView mListView;
    private VideoGridViewAdapter mListViewAdapter;
    private GridSupportAdapter<VideoGridViewAdapter> mSupportAdapter;

    /**
     * The listener reads mStart, mDataInfoList and the views, which are declared below it; it only
     * runs after initView has assigned them.
     */
    private NetResponseListener netResponseListener = new NetResponseListener() {

        @Override
        public void onCache(int requestId, String response) {

        }

        @Override
        public void onSuccess(int requestId, Object response) {
            switch (requestId) {
                case 1:
                    VideoListInfo videoList = (VideoListInfo) response;
                    List<VideoInfo> videoInfoList = videoList.getData();
                    // An offset of 0 means a first load or a refresh, so existing items are
                    // dropped before the new ones are added.
                    if (mStart == 0 && mListViewAdapter != null) {
                        if (!mDataInfoList.isEmpty()) {
                            mDataInfoList.clear();
                        }
                        mDataInfoList.addAll(videoInfoList);
                    } else {
                        mDataInfoList.addAll(videoInfoList);
                    }
                    mListViewAdapter.notifyDataSetChanged();
                    // isPage 0 turns load-more off; any other value keeps it on.
                    mListViewScrollUtil.loadFinish(videoList.getIsPage() == 0 ? false : true);//加载完成
                    mPullRefreshLayout.setRefreshing(false);//停止刷新
                    break;
            }
        }

        @Override
        public void onError(int requestId, XSJNetError error) { //返回错误信息的处理
            // Unlike onSuccess, this handles every request id.
            ToastUtil.showToastCenterShort(VideoListActivity.this, error.getMessage());
            // Steps the offset back by 10 so a retry asks for the same slice.
            onLoadMoreFailed();
            mListViewScrollUtil.loadFinish(true);
            mPullRefreshLayout.setRefreshing(false);

        }
    };
    private TextView mTitleTextView;
    private String mTitleName;
    private int mId;
    private ImageView mBackImageView;
    private ListViewScrollUtil mListViewScrollUtil;
    protected PullToRefreshView mPullRefreshLayout;
    /**
     * Item offset of the next request, always a multiple of 10 apart from the initial 0.
     */
    private int mStart = 0;
    private int mFlag = 0;
    private List<VideoInfo> mDataInfoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        Intent intent = getIntent();
        mTitleName = intent.getStringExtra("title");
        // The "cid" extra is read as a String and parsed; a missing or non-numeric value throws
        // NumberFormatException and stops onCreate.
        mId = Integer.parseInt(intent.getStringExtra("cid"));
        mFlag = intent.getIntExtra("flag", 0);
        initView();
    }

    private void initView() {
        VideoGridViewAdapter.VideoType videoType = VideoGridViewAdapter.VideoType.OTHER;
        // The video type is chosen by matching the title text exactly; any other title gets OTHER.
        if ("玩家自制".equals(mTitleName)) {
            videoType = VideoGridViewAdapter.VideoType.USERS;
        } else if ("游戏视频".equals(mTitleName)) {
            videoType = VideoGridViewAdapter.VideoType.GAME;
        }
        mListViewAdapter = new VideoGridViewAdapter(videoType, this, mDataInfoList, mFlag);
        mSupportAdapter = new GridSupportAdapter<VideoGridViewAdapter>(this, mListViewAdapter);
        // Each ListView row shows two grid cells, so ten items fill five rows.
        mSupportAdapter.setNumColumns(2);
        mTitleTextView = (TextView) findViewById(R.id.top_title_text);
        mTitleTextView.setText(mTitleName);
        mBackImageView = (ImageView) findViewById(R.id.backview_id);
        mBackImageView.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.pull_refresh_listview);

        // The helper is given the wrapping adapter, which is what the ListView displays; reaching
        // the end calls onLoadMore.
        mListViewScrollUtil = new ListViewScrollUtil(mListView, mSupportAdapter, new ListViewScrollUtil.LoadData() {
            @Override
            public void loadMore() {
                onLoadMore();
            }
        });
        mPullRefreshLayout = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullRefreshLayout.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reLoad();
            }
        });
        // The first request is made with mStart at 0, so its response replaces the list.
        onLoadData();
    }

    @Override
    protected void onLoadData() {
        // Fetches the slice starting at mStart for category mId, parsed as VideoListInfo.
        VideoData.getArticleList(1, mId, mStart, VideoListInfo.class, netResponseListener);
    }

    protected void onLoadMore() {
        // For example, after two load-mores the offset goes 0, 10, 20.
        mStart = mStart + 10;
        onLoadData();
    }

    protected void onLoadMoreFailed() {
        mStart = mStart - 10;
    }

    protected void reLoad() {
        mStart = 0;
        onLoadData();
    }

    private void parseResponseData(List<VideoInfo> videoInfoList) {
        if (mStart == 0 && mSupportAdapter != null) {
            if (!mDataInfoList.isEmpty()) {
                mDataInfoList.clear();
            }
            mDataInfoList.addAll(videoInfoList);
        } else {
            mDataInfoList.addAll(videoInfoList);
        }
        mListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the back view is registered with this listener, so any click closes the page.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // finish() is called before the default back handling, which also finishes the activity.
        finish();
        super.onBackPressed();
    }

}
