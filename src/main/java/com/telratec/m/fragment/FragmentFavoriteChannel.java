/*
 * Shows the user's bookmarked channels in a paged list and deletes the checked ones on the server.
 * One listener handles two requests. Request id 1 is the list load: its first page replaces the
 * adapter content and later pages append. Request id 2 is the bookmark removal confirmed from a
 * dialog. EventBus events switch the delete button with check and edit state, and react to
 * bookmark changes made elsewhere by dropping a row or reloading from the first page.
 */
package com.telratec.m.fragment;

import android.content.DialogInterface;
import android.view.View;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.adapter.MyFavoriteChannelAdapter;
import com.telratec.m.data.SNSData;
import com.telratec.m.event.EventEditStateChange;
import com.telratec.m.event.EventFavoriteChange;
import com.telratec.m.event.EventHasChecked;
import com.telratec.m.model.ModeSNSChannel;
import com.telratec.m.net.listener.BaseModel;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSSearchChannel;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.HackyListView;
import com.telratec.m.widget.WanDialog;
import com.yalantis.phoenix.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FragmentFavoriteChannel extends BasicFragment implements View.OnClickListener {
	public static FragmentFavoriteChannel newInstance() {
		FragmentFavoriteChannel v = new FragmentFavoriteChannel();
		return v;
	}

	private PullToRefreshView mPullRefreshLayout;

	private HackyListView mListView;

	private MyFavoriteChannelAdapter mListViewAdapter;
	private ListViewScrollUtil mListViewScrollUtil;

	private View mDeleteView;

	private NetResponseListener mNetResponseListener = new NetResponseListener() {
		@Override
		public void onSuccess(int requestId, Object response) {
			switch (requestId) {
			case 1:
				NetModelSNSSearchChannel info = (NetModelSNSSearchChannel) response;
				if (mStart == 0) {
					mListViewAdapter.replace(info.data.list);
				} else {
					mListViewAdapter.add(info.data.list);
				}
				// Treats each page as 10 rows, so more remain while (mStart + 1) * 10 does not
				// pass list_total; with list_total 25, mStart 1 gives 20 and keeps loading, mStart
				// 2 gives 30 and stops.
				mListViewScrollUtil.loadFinish((mStart + 1) * 10 <= info.data.list_total);
				mPullRefreshLayout.setRefreshing(false);
				hideLoadingView();
				break;
			case 2:
				BaseModel model = (BaseModel) response;
				// Only code 14 removes the checked rows locally; any other code leaves the list
				// and delete button as they were.
				if (model.code == 14) {
					LogUtils.d("删除收藏频道项成功！");
					mListViewAdapter.deleteCheckedItems();
					mDeleteView.setVisibility(View.GONE);
					mListViewScrollUtil.loadFinish(false);
				}
				break;
			}
		}

		@Override
		public void onError(int requestId, XSJNetError error) {
			switch (requestId) {
			case 1:
				ToastUtil.showToastCenterShort(getActivity().getApplicationContext(), error.getMessage());
				onLoadMoreFailed();
				// Unlike a success, a failed load ends load-more with no further pages and swaps
				// in the error view.
				mListViewScrollUtil.loadFinish(false);
				mPullRefreshLayout.setRefreshing(false);
				showErrorView();
				break;
			case 2:
				ToastUtil.showToastCenterShort(getActivity().getApplicationContext(), error.getMessage());
				break;
			}
		}

		@Override
		public void onCache(int requestId, String response) {
		}

	};

	@Override
	protected void initView() {
		mListView = (HackyListView) parentView.findViewById(R.id.pull_to_listview);
		List<ModeSNSChannel> dataList = new ArrayList<ModeSNSChannel>();
		mListViewAdapter = new MyFavoriteChannelAdapter(getActivity(), dataList);

		mListViewScrollUtil = new ListViewScrollUtil(mListView, mListViewAdapter, this);
		mPullRefreshLayout = (PullToRefreshView) parentView.findViewById(R.id.pull_to_refresh);
		mPullRefreshLayout.setOnRefreshListener(this);

		mDeleteView = parentView.findViewById(R.id.delete_button_id);
		mDeleteView.setOnClickListener(this);

		// The first load starts before the bus registration below.
		onLoadData();

		EventBus.getDefault().register(this);
		EventBus.getDefault().register(mListViewAdapter);
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_common_layout;
	}

	@Override
	protected void onLoadData() {
		// Request id 1 routes the response to the list branch of mNetResponseListener, and mStart
		// selects the page.
		SNSData.getUserBookMarkList(1, 1, mStart,
				NetModelSNSSearchChannel.class, mNetResponseListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
		EventBus.getDefault().unregister(mListViewAdapter);
	}

	public void onEvent(EventEditStateChange event) {
		// Leaving edit mode hides delete; entering it changes nothing here, as delete waits for a
		// checked row.
		if (event.getIndex() == 0 && !event.isEditEnable()) {
			mDeleteView.setVisibility(View.GONE);
		}
	}

	public void onEvent(EventHasChecked event) {
		if (event.getIndex() == 0) {
			if (event.getHasChecked()) {
				mDeleteView.setVisibility(View.VISIBLE);
			} else {
				mDeleteView.setVisibility(View.GONE);
			}

		}
	}

	public void onEvent(EventFavoriteChange event) {
		// For type 1, an unbookmark drops the matching row by mark id without a request. A new
		// bookmark instead resets mStart to 0 and reloads the first page, so the adapter is
		// replaced.
		if (event.getType() == 1) {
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_button_id:
			WanDialog wd = new WanDialog(getActivity(), "提示", "您确定要删除选中的频道吗？");
			wd.setBtnOk(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Sends request id 2 with the mark ids of every checked row; the rows are
                    // removed only after onSuccess sees code 14.
                    SNSData.UserBookMark(2,
							1,
							mListViewAdapter.geCheckedMarkId(),
							mNetResponseListener);
					dialog.dismiss();
                }
            });
			
			wd.setBtnNo(getString(R.string.cancel), null);
			
			wd.show();
			break;

		default:
			break;
		}
	}
}
