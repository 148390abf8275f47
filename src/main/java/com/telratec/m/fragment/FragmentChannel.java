/*
 * Shows one channel's detail screen: a header holding the channel info and its pinned topics, and
 * a feed list with two tabs ("look" and "hot") that share one ListView and one adapter. initView
 * reads the channel from the arguments, builds the header, wires the refresh and scroll listeners,
 * registers on EventBus and then calls onLoadData. Network results come back to
 * netResponseListener under request ids 1 (look page), 4 (hot page), 3 (bookmark) and 2 (share
 * URL). The look and hot tabs each keep their own list, page counter, max id, has-more flag and
 * scroll position, and onTabChanged swaps these in and out of the adapter.
 */
package com.telratec.m.fragment;

import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.activity.ContentEditActivity;
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.adapter.AdapterChannelSpread;
import com.telratec.m.adapter.AdapterTopic;
import com.telratec.m.audio.AudioPlayer;
import com.telratec.m.business.AccountHelper;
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
import com.telratec.m.net.model.NetModelSNSShare;
import com.telratec.m.net.model.NetModelSNSShowChannel;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.FileUtils;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.BaseSharePopWindow;
import com.telratec.m.widget.SNSSharePopwindow;
import com.telratec.m.widget.ViewChannelDetailed;
import com.yalantis.phoenix.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * @描述 频道详情页
 */
public class FragmentChannel extends BasicFragment implements View.OnClickListener {

	protected PullToRefreshView mPullRefreshLayout;
	/**
	 * Created only in initPupo, which runs when the first look page arrives; until then a share
	 * click does nothing.
	 */
	private SNSSharePopwindow mPopWindow;
	private View hover_look_tab, hover_hot_tab, to_top;
	private View hover_ll;
	private ModeSNSChannel mModeSNSChannel;
	private ListView mListView;
	private ViewChannelDetailed headerView;
	private ListViewScrollUtil mListViewScrollUtil;
	private AdapterChannelSpread mHotTopicAdapter;
	private AdapterTopic mListViewAdapter;
	private TextView title_text;
	private View optionView;
	private View mask;

	/**
	 * Message code that makes handleMessage run showGuide; code 1 reloads the current tab instead.
	 */
	private final int SHOW_GUIDE = 1001;

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case SHOW_GUIDE:
			showGuide();
			break;
		case 1:
			onReLoad();
			break;
		}
	};

	/**
	 * 展示用户引导
	 */
	private void showGuide() {
		View title = parentView.findViewById(R.id.option);
		// A width of 0 means the option button is not laid out yet, so the check is repeated every
		// 500 ms until it is.
		if (title != null && title.getWidth() != 0) {
			initGuide();
		} else {
			mMainHandler.sendMessageDelayed(obtainMessage(SHOW_GUIDE), 500);
		}
	}

	private void initGuide() {
		final View option = parentView.findViewById(R.id.option);
		final View guide = parentView.findViewById(R.id.guide);
		View guide_channle = parentView.findViewById(R.id.guide_channle);
		guide_channle.setVisibility(View.VISIBLE);
		float density = getResources().getDisplayMetrics().density;
		// The density is cut to an int, so a density of 2.75 becomes 2 and the 8-unit margin
		// becomes 16 px.
		int dpi = (int) density;
		// Example: option width 100, option right 1000, guide width 1080, dpi 3 gives an x scroll
		// of 50 + 1080 - 1000 - 24 = 106; the negative y moves the guide's content down by the
		// option's height.
		guide.scrollTo(option.getWidth() / 2 + guide.getWidth()
				- option.getRight() - (dpi) * 8, -option.getHeight());
		guide_channle.setBottom(option.getBottom());

		View.OnClickListener kowListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				guide.setVisibility(View.GONE);
				// initView tests only whether this key exists, so writing it stops the guide from
				// appearing again.
				FileUtils.writeSetting("channel_guide", "");
			}
		};

		guide_channle.findViewById(R.id.guide_channle_know)
				.setOnClickListener(kowListener);
		guide.setOnClickListener(kowListener);
	}

	@Override
	protected void initView() {

		if (!FileUtils.isHasSetting("channel_guide")) {
			parentView.findViewById(R.id.guide).setVisibility(View.VISIBLE);
			showGuide();
		} else {
			parentView.findViewById(R.id.guide).setVisibility(View.GONE);
		}

		parentView.findViewById(R.id.backview_id).setOnClickListener(this);
		parentView.findViewById(R.id.option).setOnClickListener(this);
		optionView = parentView.findViewById(R.id.option);
		parentView.findViewById(R.id.share).setOnClickListener(this);

		hover_look_tab = (View) parentView.findViewById(R.id.hover_look_tab);
		hover_look_tab.setOnClickListener(this);
		hover_look_tab.setSelected(true);

		hover_hot_tab = (View) parentView.findViewById(R.id.hover_hot_tab);
		hover_hot_tab.setOnClickListener(this);

		hover_ll = parentView.findViewById(R.id.hover_ll);
		hover_ll.setVisibility(View.GONE);
		hover_ll.setClickable(true);

		to_top = parentView.findViewById(R.id.to_top);
		to_top.setOnClickListener(this);

		mask = parentView.findViewById(R.id.mask);
		mask.setOnClickListener(this);
		title_text = (TextView) parentView.findViewById(R.id.top_title_text);
		// The arguments must hold a ModeSNSChannel under "arguments". If they don't, the activity
		// is finished and initView returns before the list, the listeners and the EventBus
		// registration are set up.
		Serializable data = getArguments().getSerializable("arguments");
		if (data != null && data instanceof ModeSNSChannel) {
			mModeSNSChannel = ((ModeSNSChannel) data);
		} else {
			getActivity().finish();
			return;
		}
		mListViewAdapter = new AdapterTopic(getActivity(), null);
		mListView = (ListView) parentView
				.findViewById(R.id.pull_refresh_listview);

		mHotTopicAdapter = new AdapterChannelSpread(getActivity(), null);
		headerView = new ViewChannelDetailed(getActivity(), mHotTopicAdapter,
				new ViewChannelDetailed.ChannleDetaileCallBack() {

					@Override
					public void onTabChanged(int tabID) {
						// Before the other tab's data goes in, the outgoing tab's adapter contents
						// are saved as a fresh copy along with its first visible position. The
						// incoming tab's list, position and scroll offset (lookSy or hotSy) are
						// then restored.
						switch (tabID) {
						case 0:
							// 看点
							hover_look_tab.setSelected(true);
							hover_hot_tab.setSelected(false);
							isHot = false;
							hotList.clear();
							hotList = null;
							hotList = new ArrayList<ModeSNSTopic>(
									mListViewAdapter.getDataList());
							hotIndex = mListView.getFirstVisiblePosition();

							mListViewAdapter.replaceWithOutInvalidated(lookList);
							mListView.setSelectionFromTop(lookIndex, lookSy);
							mListViewScrollUtil.loadFinish(isLookHasMore);
							break;
						case 1:
							// 热度
							hover_look_tab.setSelected(false);
							hover_hot_tab.setSelected(true);
							isHot = true;
							lookList.clear();
							lookList = null;
							lookList = new ArrayList<ModeSNSTopic>(
									mListViewAdapter.getDataList());
							lookIndex = mListView.getFirstVisiblePosition();

							// The hot tab loads lazily: its first page is requested only on the
							// first switch to it, while its list is empty and more data may exist.
							if ((hotList == null || hotList.size() == 0)
									&& isHotHasMore) {
								mPullRefreshLayout.setRefreshing(true);
								onLoadData();
							}
							mListViewAdapter.replaceWithOutInvalidated(hotList);
							mListView.setSelectionFromTop(hotIndex, hotSy);
							mListViewScrollUtil.loadFinish(isHotHasMore);
							break;
						default:
							break;
						}
					}

					@Override
					public void onMark() {
						markChannle();
					};
				});

		headerView.refresh(mModeSNSChannel);

		if (!TextUtils.isEmpty(mModeSNSChannel.title)) {
			title_text.setText(mModeSNSChannel.title);
		} else {
			title_text.setText("");
		}
		// The header must be added before ListViewScrollUtil is built with this list and adapter.
		mListView.addHeaderView(headerView.getView());
		mListViewScrollUtil = new ListViewScrollUtil(mListView,
				mListViewAdapter, this);

		mPullRefreshLayout = (PullToRefreshView) parentView
				.findViewById(R.id.pull_to_refresh);
		mPullRefreshLayout.setOnRefreshListener(this);
		mPullRefreshLayout
				.setOnRefreshDistanceChangedListener(new PullToRefreshView.OnRefreshDistanceChangedListener() {

					@Override
					public void onRefreshDistanceChanged(int offset) {

						// Any non-negative pull offset puts the tabs back in the header and hides
						// the floating copy.
						if (offset > 0) {
							headerView.showTab();
							hover_ll.setVisibility(View.GONE);
						} else if (offset == 0) {
							headerView.showTab();
							hover_ll.setVisibility(View.GONE);
						}
					}
				});

		mListViewScrollUtil
				.setScrollDistanceListener(new ListViewScrollUtil.ScrollDistanceListener() {

					@Override
					public void onScrollDistanceChanged(int scrollDistance,
							int oldDistance) {
						// Skipped while getDesH is 0. After the list scrolls past that distance,
						// the header tabs hide and the floating bar hover_ll shows, so the tabs
						// stay reachable.
						if (headerView.getDesH() != 0) {
							if (headerView.getDesH() < oldDistance) {
								headerView.hideTab();
								hover_ll.setVisibility(View.VISIBLE);
							} else {
								headerView.showTab();
								hover_ll.setVisibility(View.GONE);
							}
						}

						// The back-to-top button appears only once the scroll distance reaches
						// 1000.
						if (oldDistance < 1000) {
							to_top.setVisibility(View.GONE);
						} else {
							to_top.setVisibility(View.VISIBLE);
						}

						// Saves the offset for the tab on screen; onTabChanged passes it to
						// setSelectionFromTop when the user returns to that tab.
						if (isHot) {
							hotSy = scrollDistance;
						} else {
							lookSy = scrollDistance;
						}
					}
				});

		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);

		onLoadData();
	}

	protected NetResponseListener netResponseListener = new NetResponseListener() {

		@Override
		public void onSuccess(int requestId, Object response) {

			switch (requestId) {
			case 1:
				NetModelSNSShowChannel info = (NetModelSNSShowChannel) response;

				// A lookStart of 0 means a first page or a reload. In that case the max id,
				// channel info, pinned topics, title, post button and share popup are all
				// replaced; later pages only append feed items.
				if (lookStart == 0) {
					lookMaxId = info.data.max_id;
					mModeSNSChannel = info.data.channel_info;
					headerView.refresh(info.data.channel_info);

					// Announcements come first and are tagged 1, followed by the top topics tagged
					// 2, all in one adapter.
					List<ModeSNSTopic> topList = new ArrayList<ModeSNSTopic>();
					for (ModeSNSTopic topic : info.data.announcement_list) {
						topic.tagType = 1;
						topList.add(topic);
					}

					for (ModeSNSTopic topic : info.data.top_list) {
						topic.tagType = 2;
						topList.add(topic);
					}
					mHotTopicAdapter.replace(topList);

					if (!TextUtils.isEmpty(mModeSNSChannel.title)) {
						title_text.setText(mModeSNSChannel.title);
					} else {
						title_text.setText("");
					}

					// The post button is shown only when allow_create_feed is 1; otherwise it
					// stays INVISIBLE and keeps its space.
					if (info.data.allow_create_feed == 1) {
						optionView.setVisibility(View.VISIBLE);
					} else {
						optionView.setVisibility(View.INVISIBLE);
					}

					lookList.clear();
					lookList.addAll(info.data.feed_list);
					// lookList is always updated, but the adapter changes only while the look tab
					// is showing.
					if (!isHot) {
						mListViewAdapter.replace(info.data.feed_list);
					}

					initPupo();

				} else {
					lookList.addAll(info.data.feed_list);
					if (!isHot) {
						mListViewAdapter.add(info.data.feed_list);
					}
				}

				// Pages hold 10 items and lookStart is zero-based. With a total of 10, page 0
				// gives 10 <= 10, so another load is allowed; that next page gives 20 > 10, so it
				// stops. With a total of 9, it stops after page 0.
				isLookHasMore = ((lookStart + 1) * 10 <= info.data.feed_list_total) ? true : false;

				if (!isHot) {
					mListViewScrollUtil.loadFinish(isLookHasMore);
				}
				mPullRefreshLayout.setRefreshing(false);
				hideLoadingView();
				break;
			case 4:
				NetModelSNSShowChannel hotInfo = (NetModelSNSShowChannel) response;
				// Same first-page versus append rule as the look tab, using hotStart, hotList and
				// hotMaxId.
				if (hotStart == 0) {
					hotMaxId = hotInfo.data.max_id;
					hotList.clear();
					hotList.addAll(hotInfo.data.feed_list);
					if (isHot) {
						mListViewAdapter.replace(hotInfo.data.feed_list);
					}
				} else {
					hotList.addAll(hotInfo.data.feed_list);
					if (isHot) {
						mListViewAdapter.add(hotInfo.data.feed_list);
					}
				}

				// Uses the same 10-per-page has-more test as the look tab.
				isHotHasMore = ((hotStart + 1) * 10 <= hotInfo.data.feed_list_total) ? true : false;

				if (isHot) {
					mListViewScrollUtil.loadFinish(isHotHasMore);
				}
				mPullRefreshLayout.setRefreshing(false);
				hideLoadingView();
				break;
			case 3:
				TaskNetModel model = (TaskNetModel) response;
				boolean isMark = false;
				// Code 13 leaves the channel marked and code 14 leaves it unmarked; any other code
				// also shows it unmarked. No toast is shown when hasTaskFinished returns true.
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
				if (mPopWindow != null) {
					mPopWindow.setMark(isMark);
				}
				headerView.showLoveIcon(isMark);
				headerView.onLoveIconClickable();
				// Tells other screens that this channel's favorite state changed; the event's
				// first argument is 1.
				EventFavoriteChange event = new EventFavoriteChange(1,
						mModeSNSChannel.channel_id, isMark);
				EventBus.getDefault().post(event);
				break;
			case 2:
				try {
					NetModelSNSShare shareUrl = (NetModelSNSShare) response;
					String title = "";
					if (TextUtils.isEmpty(mModeSNSChannel.title)) {
						title = "精彩频道";
					} else {
						// Titles longer than 24 characters are put through an EmojiconEditText
						// with a 24-character LengthFilter, and the filtered text is used.
						if (mModeSNSChannel.title.length() > 24) {
							EmojiconEditText etv = new EmojiconEditText(
									getActivity());
							InputFilter filter[] = { new InputFilter.LengthFilter(
									24) };
							etv.setFilters(filter);
							etv.setText(mModeSNSChannel.title);
							title = etv.getText().toString();
						} else {
							title = mModeSNSChannel.title;
						}
					}
					String content = "";
					if (TextUtils
							.isEmpty(mModeSNSChannel.description)) {
						content = "";
					} else {
						// The description is trimmed by the same 24-character filter; an empty
						// description leaves the quoted part of the share text blank.
						if (mModeSNSChannel.description.length() > 24) {
							EmojiconEditText etv = new EmojiconEditText(
									getActivity());
							InputFilter filter[] = { new InputFilter.LengthFilter(
									24) };
							etv.setFilters(filter);
							etv.setText(mModeSNSChannel.description);
							content = etv.getText().toString();
						} else {
							content = mModeSNSChannel.description;
						}
					}
					// The mask is shown before the popup opens; OnDismiss hides it, and so does
					// the catch below when anything fails.
					mask.setVisibility(View.VISIBLE);
					mPopWindow.openShare(title, "我发现“" + content
							+ "”这个频道特别有趣哦，你也一起来high吧", shareUrl.data.url,
							mModeSNSChannel.thumb);
				} catch (Throwable e) {
					ToastUtil.showToast(getActivity(), "分享出错");
					mask.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		};

		@Override
		public void onCache(int requestId, String response) {

		};

		@Override
		public void onError(int requestId, XSJNetError error) {
			// For the error codes -90001 and 711 the failed page is asked for once more with an
			// empty token; otherwise the failed tab's page counter is stepped back.
			if (requestId == 1
					|| requestId == 4) {
				// Passing true lets the list try loading more again after the failure.
				mListViewScrollUtil.loadFinish(true);
				mPullRefreshLayout.setRefreshing(false);
				// Only one retry is made with an empty token, and it asks for the same page
				// number. onLoadData clears isRetrying, so each new load gets one retry.
				if ((error.getCode() == -90001 || error.getCode() == 711) && !isRetrying) {
					isRetrying = true;
					try {

						if (requestId == 4) {
							SNSData.showChannelHot(
									4,
									hotStart + 1, hotMaxId,
									mModeSNSChannel.channel_id, "",
									netResponseListener);
						} else {
							SNSData.showChannel(
									1,
									lookStart + 1, lookMaxId,
									mModeSNSChannel.channel_id, "",
									netResponseListener);
						}

					} catch (Exception e) {
						ToastUtil.showToast(getActivity(), "数据错误，请重新进入");
						getActivity().onBackPressed();
					}
				} else {
					// The page counter steps back so the next load-more asks for the same page
					// again; it never goes below 0.
					isRetrying = false;
					if (requestId == 4) {
						if (hotStart > 0)
							hotStart = hotStart - getPageChange();
					} else {
						if (lookStart > 0)
							lookStart = lookStart - getPageChange();
					}
				}
			} else {
				// A failed share hides the mask, and a failed bookmark undoes the icon toggle that
				// markChannle made before sending the request.
				if (requestId == 2) {
					mask.setVisibility(View.GONE);
				} else if (requestId == 3) {
					headerView.toggleLoveIcon();
					headerView.onLoveIconClickable();
				}
				ToastUtil.showToastCenterShort(getActivity(),
						error.getMessage());
			}
		}
	};

	/**
	 * Flips the love icon at once and then sends request 3; the response sets the final state. An
	 * empty channel id does nothing, and a user who is not logged in is sent to login.
	 */
	private void markChannle() {
		if (AccountHelper.isLogin()) {
			if (!TextUtils.isEmpty(mModeSNSChannel.channel_id)) {
				headerView.toggleLoveIcon();
				SNSData.UserBookMark(
						3,
						1,
						mModeSNSChannel.channel_id, netResponseListener);
			}
		} else {
			LoginActivity.Launcher(getActivity(), "LOGIN_FROM_CHNBookmark");
		}
	}

	// 看点当前展示位置
	private int lookIndex;
	// 热度当前展示位置
	private int hotIndex;
	// 看点展示Y坐标
	private int lookSy;
	// 热度展示y 坐标
	private int hotSy;

	// 看点页码
	private int lookStart;
	// 看点最大id
	private int lookMaxId;
	// 看点是否有更多
	private boolean isLookHasMore = true;

	/**
	 * Each tab's list holds its loaded items even while the other tab's items are in the adapter.
	 */
	private List<ModeSNSTopic> lookList = new ArrayList<ModeSNSTopic>();
	private List<ModeSNSTopic> hotList = new ArrayList<ModeSNSTopic>();
	// 热度页码
	private int hotStart;
	// 热度最大id
	private int hotMaxId;
	// 热度是否有更多
	private boolean isHotHasMore = true;
	// 当前是否为热度标签

	private boolean isHot = false;

	/**
	 * Set during the single empty-token retry in onError; cleared by onLoadData and by a later
	 * failure.
	 */
	private boolean isRetrying = false;

	@Override
	protected int getLayout() {
		return R.layout.fragment_channel;
	}

	private void initPupo() {
		mPopWindow = new SNSSharePopwindow(
				BaseSharePopWindow.ShareType.CHANNLE, getActivity(), false,
				new SNSSharePopwindow.OnSNSSharePopwindowCallBack() {

					@Override
					public void OnReport() {

					}

					@Override
					public void OnFavorite() {
						markChannle();
					}

					@Override
					public void OnDelete() {
					}

					@Override
					public void OnDismiss() {
						mask.setVisibility(View.GONE);
					}
				});
		// The popup starts with is_mark from the loaded channel, where 1 means marked.
		mPopWindow.setMark(mModeSNSChannel.is_mark == 1);
	}

	@Override
	protected void onLoadData() {
		// Requests page start + 1 for whichever tab is on screen, using that tab's max id and the
		// current token. If building the request throws, the screen is closed.
		isRetrying = false;
		try {
			if (isHot) {
				SNSData.showChannelHot(4,
						hotStart + 1, hotMaxId, mModeSNSChannel.channel_id,
						AccountHelper.getToken(), netResponseListener);
			} else {
				SNSData.showChannel(1,
						lookStart + 1, lookMaxId, mModeSNSChannel.channel_id,
						AccountHelper.getToken(), netResponseListener);
			}
		} catch (Exception e) {
			ToastUtil.showToast(getActivity(), "数据错误，请重新进入");
			getActivity().onBackPressed();
		}
	}

	private void getShareUrl() {
		SNSData.share(2, "channel",
				mModeSNSChannel.channel_id, netResponseListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backview_id:
			getActivity().onBackPressed();
			break;
		case R.id.option:
			// 发布帖子
			UMengHelper.onEvent("Post_TopicBTN");
			if (AccountHelper.isLogin()) {
				ModeContext info = new ModeContext();
				info.id = UUID.randomUUID().toString();
				info.channelId = mModeSNSChannel.channel_id;
				info.type = 0;
				ContentEditActivity.Launcher(getActivity(), "发布帖子", info);
			} else {
				LoginActivity.Launcher(getActivity(), "LOGIN_FROM_SENDTOPIC");
			}
			break;
		case R.id.share:
			// Share works only after the first look page has created the popup.
			if (mPopWindow != null) {
				getShareUrl();
			}
			break;
		case R.id.hover_look_tab:
			// Tapping a floating tab hands the change to the header, and only when that tab is not
			// already selected.
			if (!hover_look_tab.isSelected()) {
				headerView.tabChanged(0);
			}
			break;
		case R.id.hover_hot_tab:
			if (!hover_hot_tab.isSelected()) {
				headerView.tabChanged(1);
			}
			break;
		case R.id.to_top:
			// Jumps to the list's first row and puts the tabs back in the header.
			mListView.setSelection(0);
			headerView.showTab();
			hover_ll.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Removes the first item with the deleted feed_id from both the feed adapter and the
	 * pinned-topic adapter.
	 */
	public void onEventMainThread(EventTopicDelete event) {
		ModeSNSTopic topicDel = null;
		ModeSNSTopic topicSpread = null;
		for (ModeSNSTopic topic : mListViewAdapter.getDataList()) {
			if (topic.feed_id.equals(event.id)) {
				topicDel = topic;
				break;
			}
		}

		for (ModeSNSTopic topic : mHotTopicAdapter.getDataList()) {
			if (topic.feed_id.equals(event.id)) {
				topicSpread = topic;
				break;
			}
		}

		if (topicDel != null) {
			mListViewAdapter.delete(topicDel);
		}

		if (topicSpread != null) {
			mHotTopicAdapter.delete(topicSpread);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Reloads only when the event names this channel; the null check covers a fragment whose
	 * arguments had no channel.
	 */
	public void onEvent(EventRefreshContent event) {
		if (mModeSNSChannel == null) {
			return;
		}
		if (event.id.equals(mModeSNSChannel.channel_id)) {
			onReLoad();
		}
	}

	@Override
	protected int getPageChange() {
		// Every load-more, retry step-back and failure rollback moves the page counter by this
		// value.
		return 1;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any audio that is playing when the screen leaves the foreground.
		AudioPlayer.getInstance().stop();
	}

	@Override
	protected void onLoadMore() {
		try {
			if (isHot) {
				// The counter moves forward before the request; onLoadMoreFailed or onError moves
				// it back if the page doesn't arrive.
				hotStart = hotStart + getPageChange();
			} else {
				lookStart = lookStart + getPageChange();
			}
			onLoadData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onLoadMoreFailed() {
		if (isHot) {
			if (hotStart > 0)
				hotStart = hotStart - getPageChange();
		} else {
			if (lookStart > 0)
				lookStart = lookStart - getPageChange();
		}
	}

	@Override
	protected void onReLoad() {
		// Only the tab on screen is reset to page 0 and max id 0; the other tab keeps its pages.
		if (isHot) {
			hotMaxId = 0;
			hotStart = 0;
		} else {
			lookMaxId = 0;
			lookStart = 0;
		}
		try {
			onLoadData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
