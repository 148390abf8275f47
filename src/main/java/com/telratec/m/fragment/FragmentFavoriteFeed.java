/*
 * Shows the user's bookmarked feed posts in a paged list with pull-to-refresh, and deletes checked
 * posts after a confirmation dialog. initView builds the adapter and scroll helper, requests the
 * first page and subscribes both the fragment and the adapter to the event bus, and onDestroyView
 * unsubscribes them. Every server reply goes to one listener keyed by request id: 1 for a list
 * page, 2 for removing bookmarks. Bus events show or hide the delete button, and drop or reload
 * rows when a post's favorite state changes elsewhere. The inherited mStart decides whether a page
 * replaces the list or extends it.
 */
package com.telratec.m.fragment;

import android.content.DialogInterface;
import android.view.View;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.adapter.MyFavoriteFeedAdapter;
import com.telratec.m.data.SNSData;
import com.telratec.m.event.EventEditStateChange;
import com.telratec.m.event.EventFavoriteChange;
import com.telratec.m.event.EventHasChecked;
import com.telratec.m.model.ModeSNSTopic;
import com.telratec.m.net.listener.BaseModel;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSUserFeedList;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.HackyListView;
import com.telratec.m.widget.WanDialog;
import com.yalantis.phoenix.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

// 收藏帖子页
public class FragmentFavoriteFeed extends BasicFragment implements
		View.OnClickListener {

	private MyFavoriteFeedAdapter mListViewAdapter;
	private HackyListView mListView;
	private ListViewScrollUtil mListViewScrollUtil;

	private PullToRefreshView mPullRefreshLayout;

	private View mDeleteView;

	public static FragmentFavoriteFeed newInstance() {
		FragmentFavoriteFeed fragment = new FragmentFavoriteFeed();
		return fragment;
	}

	@Override
	protected void initView() {
		mListView = (HackyListView) (parentView
				.findViewById(R.id.pull_to_listview));

		// The adapter starts empty, and rows arrive with the first page response.
		List<ModeSNSTopic> dataList = new ArrayList<ModeSNSTopic>();
		mListViewAdapter = new MyFavoriteFeedAdapter(getActivity(), dataList);

		mListViewScrollUtil = new ListViewScrollUtil(mListView,
				mListViewAdapter, this);

		mPullRefreshLayout = (PullToRefreshView) (parentView
				.findViewById(R.id.pull_to_refresh));
		mPullRefreshLayout.setOnRefreshListener(this);

		mDeleteView = parentView.findViewById(R.id.delete_button_id);
		mDeleteView.setOnClickListener(this);

		onLoadData();
		// Both objects are registered so each receives its own onEvent calls, and onDestroyView
		// has to unregister the same two.
		EventBus.getDefault().register(this);
		EventBus.getDefault().register(mListViewAdapter);
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_common_layout;
	}

	@Override
	protected void onLoadData() {
		// Request id 1 routes the reply to case 1 of mNetResponseListener, and mStart is sent as
		// the page offset.
		SNSData.getUserBookMarkList(1,
				2, mStart, NetModelSNSUserFeedList.class,
				mNetResponseListener);
	}

	public void onEvent(EventEditStateChange event) {
		// Index 1 selects this tab, and the video favorites fragment reacts to index 2. Only
		// leaving edit mode hides the button, and showing it is left to EventHasChecked.
		if (event.getIndex() == 1) {
			if (!event.isEditEnable()) {
				mDeleteView.setVisibility(View.GONE);
			}
		}
	}

	public void onEvent(EventHasChecked event) {
		if (event.getIndex() == 1) {
			if (event.getHasChecked()) {
				mDeleteView.setVisibility(View.VISIBLE);
			} else {
				mDeleteView.setVisibility(View.GONE);
			}
		}
	}

	public void onEvent(EventFavoriteChange event) {
		// Type 2 covers posts, while the channel page posts type 1, which is ignored here. An
		// unmark drops the row locally by mark id, and a new mark reloads from offset 0 so the
		// post appears.
		if (event.getType() == 2) {
			if (!event.isMark()) {
				mListViewAdapter.deleteItem(event.getMarkId());
				mListViewScrollUtil.loadFinish(false);
			} else {
				mStart = 0;
				onLoadData();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
		EventBus.getDefault().unregister(mListViewAdapter);
	}

	private NetResponseListener mNetResponseListener = new NetResponseListener() {

		public void onSuccess(int requestId, Object response) {
			switch (requestId) {
			case 1:
				NetModelSNSUserFeedList info = (NetModelSNSUserFeedList) response;
				// An offset of 0 means a first load or a refresh, which replaces the rows, and any
				// other offset appends them.
				if (mStart == 0) {
					mListViewAdapter.replace(info.data.list);
				} else {
					mListViewAdapter.add(info.data.list);
				}
				// 后一个判断是否够一页，够则true；
				mListViewScrollUtil.loadFinish((mStart + 1) * 10 <= info.data.total);
				mPullRefreshLayout.setRefreshing(false);
				hideLoadingView();
				break;

			case 2:
				BaseModel model = (BaseModel) response;
				// Only code 14 changes the list; any other code is dropped without a message.
				if (model.code == 14) {
					LogUtils.d("删除收藏帖子项成功！");
					// Checked rows are removed locally and the list is not fetched again.
					mListViewAdapter.deleteCheckedItems();
					mDeleteView.setVisibility(View.GONE);
					mListViewScrollUtil.loadFinish(false);
				}
				break;

			default:
				break;
			}

		}

		@Override
		public void onError(int requestId, XSJNetError error) {

			switch (requestId) {
			case 1:
				ToastUtil.showToastCenterShort(getActivity(),
						error.getMessage());
				// The base class handles the failed page before the error view replaces the
				// content.
				onLoadMoreFailed();
				mListViewScrollUtil.loadFinish(false);
				mPullRefreshLayout.setRefreshing(false);
				showErrorView();
				break;
			// A failed removal only shows a toast, and the checked rows and the delete button stay
			// as they were.
			case 2:
				ToastUtil.showToastCenterShort(getActivity(),
						error.getMessage());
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
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.delete_button_id:
			final WanDialog wd = new WanDialog(getActivity(), "提示", "您确定要删除选中的帖子吗？");
			wd.setBtnOk(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Sends the checked mark ids with request id 2, so the list changes only when
					// case 2 receives code 14.
					SNSData.UserBookMark(2, 2,
									mListViewAdapter.geCheckedMarkId(),
									mNetResponseListener);
					dialog.dismiss();
				}
			});
			// Cancel has no listener, so nothing is sent.
			wd.setBtnNo(getString(R.string.cancel), null);
			wd.show();
			break;
		}
	}

}
