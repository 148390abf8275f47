/*
 * Shows a paged video list that first fills from a locally cached copy of the first page and then
 * refreshes it over the network. initView parses the cache, shows it and starts the request. The
 * listener's onCache callback stores a first-page response and records in isHasNew whether that
 * counted as new. onSuccess then applies a result only if it is a later page, flagged as new, or a
 * user pull-to-refresh. parseData replaces the adapter content for the first page (mStart 0) and
 * appends for any later page.
 */
package com.telratec.m.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.adapter.WestSeasonListAdapter;
import com.telratec.m.dao.CacheData;
import com.telratec.m.data.VideoData;
import com.telratec.m.model.VideoDataInfo;
import com.telratec.m.model.VideoListData;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.CachKey;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.ToastUtil;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class FragmentDiscoveryWestSeason extends BasicFragment implements View.OnClickListener {

	private WestSeasonListAdapter mListViewAdapter;

	private ListView mListView;
	private List<VideoDataInfo> mDataInfoList = new ArrayList<VideoDataInfo>();

	private ListViewScrollUtil mListViewScrollUtil;
	/**
	 * Passed unchanged as the second argument of VideoData.getArticleList to pick which list is
	 * fetched.
	 */
	private int eventId = 95;

	protected PullToRefreshView mPullRefreshLayout;

	/**
	 * Set only from onCache for a first-page request; false means a fresh first page is not
	 * applied, leaving the cached rows from initView on screen.
	 */
	private boolean isHasNew = false;

	protected NetResponseListener netResponseListener = new NetResponseListener() {
		@Override
		public void onSuccess(int requestId, Object response) {
			switch (requestId) {
			case 0:
				// A first-page result is dropped unless the cache step flagged it as new or the
				// user is pulling to refresh, so an unchanged first page does not rebuild the
				// list.
				if (mStart != 0 || isHasNew || mPullRefreshLayout.isRefreshing()) {
					VideoListData videoListData = (VideoListData) response;
					List<VideoDataInfo> data = videoListData.getData();
					boolean hasMoreData;
					// No more pages when the page came back empty or the server's isPage is 0; for
					// example 10 items with isPage 1 keep load-more enabled.
					if (data.isEmpty()) {
						hasMoreData = false;
					} else {
						if (videoListData.getIsPage() == 0) {
							hasMoreData = false;
						} else {
							hasMoreData = true;
						}
					}

					parseData(data);
					mListViewScrollUtil.loadFinish(hasMoreData);
					mPullRefreshLayout.setRefreshing(false);
				}
				break;

			default:
				break;
			}
		}

		@Override
		public void onError(int requestId, XSJNetError error) {
			switch (requestId) {
			case 0:
				ToastUtil.showToastCenterShort(getActivity(), error.getMessage());
				onLoadMoreFailed();
				// Passes true so load-more stays available and the failed page can be requested
				// again.
				mListViewScrollUtil.loadFinish(true);
				mPullRefreshLayout.setRefreshing(false);
				break;
			default:
				break;
			}
		}

		@Override
		public void onCache(int requestId, String response) {
			switch (requestId) {
			case 0:
				if (mStart == 0) {
					isHasNew = saveCacheData(CachKey.DIS_WEST_LIST, response);
				}
				break;
			default:
				break;
			}
		}
	};

	protected void parseData(List<VideoDataInfo> data) {
		if (mStart == 0 && mListViewAdapter != null) {
			mListViewAdapter.replace(data);
		} else {
			mListViewAdapter.add(data);
		}
	}

	@Override
	protected void initView() {
		parentView.findViewById(R.id.backview_id).setOnClickListener(this);
		TextView title_text = (TextView) parentView.findViewById(R.id.top_title_text);
		title_text.setText("西游季");

		mListViewAdapter = new WestSeasonListAdapter(getActivity(), mDataInfoList);

		mListView = (ListView) parentView.findViewById(R.id.pull_refresh_listview);
		mListViewScrollUtil = new ListViewScrollUtil(mListView, mListViewAdapter, this);

		mPullRefreshLayout = (PullToRefreshView) parentView.findViewById(R.id.pull_to_refresh);
		mPullRefreshLayout.setOnRefreshListener(this);

		// 获取缓存数据
		CacheData cache = getCacheData(CachKey.DIS_WEST_LIST);
		if (cache != null) {
			try {
				// A parse failure of the cached JSON is only printed, so the network load below
				// still runs.
				VideoListData videoListCache = new Gson().fromJson(cache.getValue(), VideoListData.class);
				parseData(videoListCache.getData());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		onLoadData();
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_video_west_season;
	}

	@Override
	protected void onLoadData() {
		VideoData.getArticleList(0, eventId, mStart, VideoListData.class,
				netResponseListener);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.backview_id:
			getActivity().onBackPressed();
			break;
		default:
			break;
		}

	}

}
