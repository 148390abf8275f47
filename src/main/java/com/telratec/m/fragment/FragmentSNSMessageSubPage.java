/*
 * Shows one paged list of comment or like messages, taking its mode from the "arguments" bundle
 * value and fetching pages through SNSData with the account token. Results come back to
 * netResponseListener, which replaces the adapter contents for the first page, appends later
 * pages, and tells ListViewScrollUtil whether more remain. A child FragmentInputMain is attached
 * under R.id.input_main. Reply taps reach handleMessage, which builds a ModeContext and posts it
 * to that input, and back presses and request 300 results are also routed there.
 */
package com.telratec.m.fragment;

import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.ListView;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.adapter.AdapterSNSMessage;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.data.SNSData;
import com.telratec.m.model.ModeContext;
import com.telratec.m.model.ModelSNSMessage;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSMessage;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;
import com.yalantis.phoenix.PullToRefreshView;

import java.io.Serializable;
import java.util.UUID;

public class FragmentSNSMessageSubPage extends BasicFragment {

	protected PullToRefreshView mPullRefreshLayout;
	private ListView mListView;
	private AdapterSNSMessage mListViewAdapter;

	/**
	 * Created with the sub-page and attached by replaceFragment. It receives reply requests, back
	 * presses and activity results.
	 */
	private FragmentInputMain mInput=new FragmentInputMain();

	private ListViewScrollUtil mListViewScrollUtil;

	/**
	 * One of the FragmentSNSMessage list modes 0 to 3. It selects the SNSData call in onLoadData.
	 */
	private int page;

	protected NetResponseListener netResponseListener = new NetResponseListener() {
		@Override
		public void onSuccess(int requestId, Object response) {
			switch (requestId) {
				// Id 1 is the request id passed by every SNSData call in onLoadData.
				case 1:
					NetModelSNSMessage info = (NetModelSNSMessage) response;
					// mStart is the zero-based page index. At 0, a first load or pull refresh, the
					// list is replaced rather than extended.
					if (mStart == 0) {
						mListViewAdapter.replace(info.data.list);
					} else {
						mListViewAdapter.add(info.data.list);
					}
					//一屏未满也需要设置加载更多的标记
					mListViewScrollUtil.loadFinish((mStart + 1) * 10 <= info.data.total);
					mPullRefreshLayout.setRefreshing(false);
					hideLoadingView();
					break;
			}
		}

		@Override
		public void onError(int requestId, XSJNetError error) {
			// On failure, load-more is marked finished with nothing left, the refresh spinner
			// stops and the error view is shown.
			ToastUtil.showToastCenterShort(getActivity(), error.getMessage());
			onLoadMoreFailed();
			mListViewScrollUtil.loadFinish(false);
			mPullRefreshLayout.setRefreshing(false);
			showErrorView();
		}

		@Override
		public void onCache(int requestId, String response) {
		}
	};

	@Override
	protected void initView() {

		Serializable serializable = getArguments().getSerializable("arguments");
		if (serializable != null) {
			page = (int) serializable;
		}else{
			getActivity().onBackPressed();
		}

		switch (page){
			case FragmentSNSMessage.PAGE_RECEIVE_COMMENT:
				mListViewAdapter = new AdapterSNSMessage(getActivity(), null,this);
				break;
			case FragmentSNSMessage.PAGE_SEND_COMMENT:

			case FragmentSNSMessage.PAGE_RECEIVE_LIKE:

			case FragmentSNSMessage.PAGE_SEND_LIKE:
				mListViewAdapter = new AdapterSNSMessage(getActivity(), null,null);
				break;
			default:
				break;
		}
		mListViewAdapter = new AdapterSNSMessage(getActivity(), null,this);

		mListView = (ListView) parentView.findViewById(R.id.pull_refresh_listview);
		// The scroll helper and pull-to-refresh both call back into this fragment, which drives
		// paging through onLoadData.
		mListViewScrollUtil = new ListViewScrollUtil(mListView, mListViewAdapter, this);
		mPullRefreshLayout = (PullToRefreshView) parentView.findViewById(R.id.pull_to_refresh);


		mPullRefreshLayout.setOnRefreshListener(this);

		replaceFragment(mInput);

		// The first page is requested at once, using the current mStart.
		onLoadData();
	}



	@Override
	protected int getLayout() {
		return R.layout.fragment_my_join_channel;
	}

	@Override
	protected void onLoadData() {
		final String token=AccountHelper.getToken();
		if(TextUtils.isEmpty(token)){
			getActivity().onBackPressed();
		}
		// mStart + 1 turns the zero-based index into the one-based page number sent with the
		// request.
		switch (page){
			case FragmentSNSMessage.PAGE_RECEIVE_COMMENT:
				SNSData.receiveCommentList(1, mStart + 1, token, netResponseListener);
				break;
			case FragmentSNSMessage.PAGE_SEND_COMMENT:
				SNSData.sendCommentList(1, mStart + 1, token, netResponseListener);
				break;
			case FragmentSNSMessage.PAGE_RECEIVE_LIKE:
				SNSData.receiveDiggList(1, mStart + 1, token, netResponseListener);
				break;
			case FragmentSNSMessage.PAGE_SEND_LIKE:
				SNSData.sendDiggList(1, mStart + 1, token, netResponseListener);
				break;
			default:
				break;
		}

	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what){
			case 10001:
				final ModelSNSMessage info=(ModelSNSMessage)msg.obj;
				// Deleted items are ignored. For others, a logged-in user gets the input primed to
				// reply to this comment, while a guest is sent to the login screen.
				if (info.is_del==0){
					UMengHelper.onEvent("ReplyCMT");
					if (AccountHelper.isLogin()){
						ModeContext modeInfo=new ModeContext();
						// Each reply request gets a fresh random id. channelId is the source feed,
						// and toCommentId is the tapped comment's own id as a string.
						modeInfo.id= UUID.randomUUID().toString();
						modeInfo.channelId=info.source_feed_id;
						LogUtils.d("tocommentid:"+info.to_comment_id);
						modeInfo.toCommentId=""+info.comment_id;
						modeInfo.hintText="回复："+info.uname;
						modeInfo.type=1;
						mInput.obtainMessage(100, modeInfo).sendToTarget();
					}else {
						LoginActivity.Launcher(getActivity(), "LOGIN_FROM_CMT");
					}
				}else{
					return;
				}
				break;

			default:
				break;
		}
	}

	private void replaceFragment(Fragment nextFragment){
		FragmentTransaction t = getChildFragmentManager().beginTransaction();
		// Adds the input only when the child manager does not already hold it; getFragments may
		// return null before any add. Repeated calls just show it again.
		if (getChildFragmentManager().getFragments()==null||!getChildFragmentManager()
				.getFragments().contains(nextFragment)){
			t.add(R.id.input_main, nextFragment);
		}
		t.show(nextFragment);
		t.commit();
	}


	@Override
	protected int getPageChange() {
		return 1;
	}
	@Override
	public boolean onInterceptBackPressed() {
		// Back presses are offered to the input fragment, whose answer decides whether they are
		// consumed.
		return mInput != null ? mInput.onInterceptBackPressed() : super.onInterceptBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode){
			// Only request 300 is forwarded, to the input fragment. Other codes are dropped.
			case 300:
				LogUtils.d("onActivityResult:"+requestCode);
				if (mInput != null) {
					mInput.onActivityResult(requestCode, resultCode, data);
				}
				break;
		}
	}
}
