/*
 * Channel home page inside a game. A header view shows the channel info and a list of
 * announcements and pinned topics, and a paged feed list sits below it. The channel arrives under
 * "arguments", and anything else finishes the host activity. Request id 1 loads a page with the
 * account token, and request id 3 toggles the channel bookmark. Both replies go to
 * netResponseListener. The first page refreshes the header, maxId and the pinned list, and later
 * pages only append feed rows. Bus events remove deleted topics from both lists and reload when
 * this channel changes, and bookmark results are posted as EventFavoriteChange type 1.
 */
package com.telratec.m.fragment;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ListView;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.adapter.AdapterChannelSpread;
import com.telratec.m.adapter.AdapterTopic;
import com.telratec.m.audio.AudioPlayer;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.business.PublishContentManager;
import com.telratec.m.data.SNSData;
import com.telratec.m.event.EventFavoriteChange;
import com.telratec.m.event.EventRefreshContent;
import com.telratec.m.event.EventTopicDelete;
import com.telratec.m.model.ModeContext;
import com.telratec.m.model.ModeSNSChannel;
import com.telratec.m.model.ModeSNSTopic;
import com.telratec.m.model.TaskNetModel;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSShowChannel;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.ViewChannelDetailed;
import com.yalantis.phoenix.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//应用游戏 下的 频道主页fragment
public class FragmentGameDetailChannle extends BasicFragment {

	protected PullToRefreshView mPullRefreshLayout;

	private AdapterTopic mListViewAdapter;
	private ListView mListView;
	private ListViewScrollUtil mListViewScrollUtil;
	private AdapterChannelSpread mHotTopicAdapter; // 置顶 假如有公告的时候 则公告也会使用这个adapter
													// 只是在item里根据不同公告类型处理
	private ViewChannelDetailed headerView;
	private ModeSNSChannel mModeSNSChannel;

	/**
	 * Taken from max_id of the first page and sent with every later page request. It is 0 until
	 * that page arrives.
	 */
	private int maxId;
	/**
	 * Limits the tokenless retry to once per onLoadData call, which resets it.
	 */
	private boolean mTokenlessRetried = false;

	@Override
	protected void initView() {

		Serializable data = getArguments().getSerializable("arguments");
		// Any value other than a ModeSNSChannel ends the host activity.
		if (data != null && data instanceof ModeSNSChannel) {
			mModeSNSChannel = (ModeSNSChannel) data;
		} else {
			getActivity().finish();
		}

		// Both adapters start without data and are filled by the first page reply.
		mListViewAdapter = new AdapterTopic(getActivity(), null);
		mListView = (ListView) parentView.findViewById(R.id.pull_refresh_listview);
		mHotTopicAdapter = new AdapterChannelSpread(getActivity(), null);
		headerView = new ViewChannelDetailed(getActivity(), mHotTopicAdapter, new ViewChannelDetailed.ChannleDetaileCallBack() {

			@Override
			public void onTabChanged(int tabID) {
			}

			@Override
			public void onMark() {
				markChannle();
			}
		});

		// The header shows the passed-in channel at once and is drawn again from channel_info when
		// page one arrives.
		headerView.refresh(mModeSNSChannel);
		
		headerView.hideTabGone();

		mListView.addHeaderView(headerView.getView());
		mListViewScrollUtil = new ListViewScrollUtil(mListView, mListViewAdapter, this);

		mPullRefreshLayout = (PullToRefreshView) parentView.findViewById(R.id.pull_to_refresh);
		mPullRefreshLayout.setOnRefreshListener(this);
		
		EventBus.getDefault().register(this);

		onLoadData();
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_game_channel;
	}

	@Override
	protected void onLoadData() {

		mTokenlessRetried = false;
		// The server counts pages from 1 while mStart counts from 0, so mStart 0 asks for page 1.
		SNSData.showChannel(1, mStart + 1, maxId, mModeSNSChannel.channel_id,
				AccountHelper.getToken(), netResponseListener);

	}

	private void markChannle() {
		// When the user is logged out, the login screen opens with a source tag and no request is
		// sent.
		if (AccountHelper.isLogin()) {
			if (!TextUtils.isEmpty(mModeSNSChannel.channel_id)) {
				// The icon flips before the reply. Case 3 then sets it from the result code, and
				// an error flips it back.
				headerView.toggleLoveIcon();
				SNSData.UserBookMark(3, 1, mModeSNSChannel.channel_id,
						netResponseListener);
			}
		} else {
			LoginActivity.Launcher(getActivity(), "LOGIN_FROM_CHNBookmark");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 1000 carries a ModeContext under "feed_content" for PublishContentManager.
		// A result with no extras is ignored.
		case 1000:
			LogUtils.d("onActivityResult:" + requestCode);
			if (data == null || data.getExtras() == null) {
				break;
			}
			ModeContext feedContent = (ModeContext) data.getExtras().getSerializable(
					"feed_content");
			PublishContentManager.getInstance().send(feedContent);
			break;
		default:
			break;
		}

	}

	@Override
	protected void handleMessage(Message msg) {
		int what = msg.what;
		switch (what) {
		case 1:
			// Message 1 asks for a full reload through the base class.
			onReLoad();
			break;
		default:
			break;
		}
	}
	
	public void onEventMainThread(EventTopicDelete event) {
		
		ModeSNSTopic topicDel = null ;
		ModeSNSTopic topicSpread = null ;
		
		// A topic can sit in both the feed list and the pinned list, so each list is searched.
		// Removal waits until after the loops so no list changes while it is being iterated. At
		// most one match is removed per list.
		for(ModeSNSTopic topic : mListViewAdapter.getDataList()) {
			if(topic.feed_id.equals(event.id)) {
				topicDel = topic ;
				break ;
			}
		}
		
		for(ModeSNSTopic topic : mHotTopicAdapter.getDataList()) {
			if(topic.feed_id.equals(event.id)) {
				topicSpread = topic ;
				break ;
			}
		}
		
		if(topicDel != null) {
			mListViewAdapter.delete(topicDel);
		}
		if(topicSpread != null) {
			mHotTopicAdapter.delete(topicSpread);
		}
	}

	// 网络请求回掉，处理接口数据
	protected NetResponseListener netResponseListener = new NetResponseListener() {

		public void onSuccess(int requestId, Object response) {

			switch (requestId) {
			case 1:
				NetModelSNSShowChannel info = (NetModelSNSShowChannel) response;
				if (mStart == 0) {
					// Only the first page sets maxId, the channel and the pinned list.
					maxId = info.data.max_id;
					mModeSNSChannel = info.data.channel_info;
					headerView.refresh(info.data.channel_info);
					// Announcements are added before pinned topics, so they come first in the
					// header. tagType tells each row which tag to draw.
					List<ModeSNSTopic> topList = new ArrayList<ModeSNSTopic>();

					// 公告
					for (ModeSNSTopic topic : info.data.announcement_list) {
						topic.tagType = 1; // 值为1时，显示公告tag
						topList.add(topic);
					}
					for (ModeSNSTopic topic : info.data.top_list) {
						topic.tagType = 2; // 值为2时，显示置顶tag
						topList.add(topic);
					}
					mHotTopicAdapter.replace(topList);

					mListViewAdapter.replace(info.data.feed_list);

				} else {
					mListViewAdapter.add(info.data.feed_list);
				}
				// With mStart 2, a total of 35 gives 30 > 35 false, so more can load. A total of
				// 29 gives 30 > 29, so no more.
				mListViewScrollUtil.loadFinish((mStart + 1) * 10 > info.data.feed_list_total ? false : true);
				mPullRefreshLayout.setRefreshing(false);
				hideLoadingView();
				break;
			case 3:
				TaskNetModel model = (TaskNetModel) response;
				boolean isMark = false;
				// Code 13 means the channel is now marked and 14 means unmarked. Any other code
				// leaves isMark false, so the icon shows unmarked. No toast appears when the model
				// reports a finished task.
				if (model.code == 13) {
					isMark = true;
					if (!model.hasTaskFinished()) {
						ToastUtil.showToast(getActivity(), "收藏成功");
					}
					UMengHelper.onEvent("CHN_BookmarkBTN");
				} else if (model.code == 14) {
					if (!model.hasTaskFinished()) {
						ToastUtil.showToast(getActivity(), "取消收藏");
					}
					UMengHelper.onEvent("CHN_BookmarkCancelBTN");
				}
				headerView.showLoveIcon(isMark);
				headerView.onLoveIconClickable();
				// Type 1 marks a channel, and the post favorites list handles only type 2.
				EventFavoriteChange event = new EventFavoriteChange(1
						, mModeSNSChannel.channel_id, isMark);
				EventBus.getDefault().post(event);
				
				break;

			default:
				break;
			}
		}

		public void onError(int requestId, XSJNetError error) {
			switch (requestId) {

			case 1:
				ToastUtil.showToastCenterShort(getActivity(), error.getMessage());
				// 关闭Loading
				mListViewScrollUtil.loadFinish(false);
				mPullRefreshLayout.setRefreshing(false);

				// For these two codes the same page is requested again with an empty token, once per
				// load; otherwise the page counter is stepped back. The error view is still shown
				// meanwhile.
				if ((error.getCode() == -90001 || error.getCode() == 711) && !mTokenlessRetried) {
					mTokenlessRetried = true;
					SNSData.showChannel(1, mStart + 1, maxId, mModeSNSChannel.channel_id, "",
							netResponseListener);
				} else {
					onLoadMoreFailed();
				}
				// The error view is shown even while the tokenless retry is pending.
				showErrorView();
				break;
			case 3:
				// Undoes the icon flip made before the request.
				headerView.toggleLoveIcon();
				headerView.onLoveIconClickable();
				break;

			default:
				break;
			}

		}

		@Override
		public void onCache(int requestId, String response) {

		}
	};

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	public void onEvent(EventRefreshContent event) {
		// Reloads only for events whose id is this channel's id. A null channel is skipped.
		if (mModeSNSChannel != null && event.id.equals(mModeSNSChannel.channel_id)) {
			onReLoad();
		}
	}
	
	@Override
	protected int getPageChange() {
		return 1;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the shared audio player whenever this page pauses.
		AudioPlayer.getInstance().stop();
	}
	
	
}
