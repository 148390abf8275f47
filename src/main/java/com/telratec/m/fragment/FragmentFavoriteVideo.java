/*
 * Shows favorite videos read through FavoriteVideoListHelper, with no network request, and deletes
 * checked videos after a confirmation dialog. Each load replaces the whole adapter content and
 * calls loadFinish(false), so the list acts as a single page. Bus events for tab index 2 show or
 * hide the delete button, and EventRefreshContent rereads the stored list. The fragment and its
 * adapter are registered in initView and unregistered in onDestroyView.
 */
package com.telratec.m.fragment;

import android.content.DialogInterface;
import android.view.View;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.adapter.MyChannelAdapter;
import com.telratec.m.business.FavoriteVideoListHelper;
import com.telratec.m.event.EventEditStateChange;
import com.telratec.m.event.EventHasChecked;
import com.telratec.m.event.EventRefreshContent;
import com.telratec.m.model.VideoInfo;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.widget.HackyListView;
import com.telratec.m.widget.WanDialog;
import com.yalantis.phoenix.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class FragmentFavoriteVideo extends BasicFragment implements
		View.OnClickListener {
	private MyChannelAdapter mListViewAdapter;
	private HackyListView mListView;
	private ListViewScrollUtil mListViewScrollUtil;

	private PullToRefreshView mPullRefreshLayout;

	private View mDeleteView;

	public static FragmentFavoriteVideo newInstance() {
		FragmentFavoriteVideo fragment = new FragmentFavoriteVideo();

		return fragment;
	}

	@Override
	protected void initView() {
		mListView = (HackyListView) (parentView
				.findViewById(R.id.pull_to_listview));

		// The list is read synchronously at creation, so the adapter starts filled and no first
		// request is needed.
		List<VideoInfo> videoList = FavoriteVideoListHelper.getVideoList(getActivity());
		mListViewAdapter = new MyChannelAdapter(getActivity(), videoList);

		mListViewScrollUtil = new ListViewScrollUtil(mListView,
				mListViewAdapter, this);
		
		//这样处理来实现加载新页，全部内容占一页
		mMainHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// This runs on the main handler 200 ms after initView returns, not during the call
				// itself.
				mListViewScrollUtil.loadFinish(false);
			}
		}, 200);

		mPullRefreshLayout = (PullToRefreshView) (parentView
				.findViewById(R.id.pull_to_refresh));
		mPullRefreshLayout.setOnRefreshListener(this);

		mDeleteView = parentView.findViewById(R.id.delete_button_id);
		mDeleteView.setOnClickListener(this);

		EventBus.getDefault().register(this);
		EventBus.getDefault().register(mListViewAdapter);
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_common_layout;
	}

	@Override
	protected void onLoadData() {
		// Pull-to-refresh rereads the local list. Nothing waits on a reply, so the refresh
		// indicator is turned off at once.
		List<VideoInfo> videoList = FavoriteVideoListHelper.getVideoList(getActivity());
		mListViewAdapter.replace(videoList);
		mListViewScrollUtil.loadFinish(false);
		mPullRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
		// The adapter is null if initView never ran, so only its unregister is guarded.
		if (mListViewAdapter != null) {
			EventBus.getDefault().unregister(mListViewAdapter);
		}
	}

	/**
	 * onEventMainThread delivers on the UI thread whichever thread posted, which the view
	 * visibility changes rely on.
	 */
	public void onEventMainThread(EventEditStateChange event) {
		if (event.getIndex() == 2) {
			if (!event.isEditEnable()) {
				mDeleteView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Any EventRefreshContent triggers a reread whatever its id, unlike the channel page, which
	 * compares ids.
	 */
	public void onEventMainThread(EventRefreshContent event) {
		List<VideoInfo> videoList = FavoriteVideoListHelper.getVideoList(getActivity());
		mListViewAdapter.replace(videoList);
		mListViewScrollUtil.loadFinish(false);
	}

	public void onEventMainThread(EventHasChecked event) {
		if (event.getIndex() == 2) {
			if (event.getHasChecked()) {
				mDeleteView.setVisibility(View.VISIBLE);
			} else {
				mDeleteView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.delete_button_id:
			final WanDialog wd = new WanDialog(getActivity(), "提示", "您确定要删除选中的视频吗？");
			wd.setBtnOk(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// No request is sent, and the adapter removes the checked rows itself.
					mListViewAdapter.deleteCheckedItems();
					mDeleteView.setVisibility(View.GONE);
					mListViewScrollUtil.loadFinish(false);
					dialog.dismiss();
				}
			});
			wd.setBtnNo(getString(R.string.cancel), null);
			wd.show();
			break;
		}
	}

}
