/*
 * Lists the signed-in account's saved drafts and lets the user open, resend or delete them. A
 * loader reads the drafts from the database, each row's JSON data is parsed into a ModeContext,
 * and the whole list replaces the adapter content; onLoadData and EventRefreshContent rerun the
 * loader. The right title button toggles an edit mode in which taps check rows. Check state
 * travels over EventBus as EventHasChecked posts that show or hide the delete button. The fragment
 * and its adapter are registered on the bus in initView and unregistered in onDestroyView.
 */
package com.telratec.m.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telratec.basic.BasicFragment;
import com.telratec.basic.BasicLoader;
import com.telratec.m.R;
import com.telratec.m.activity.ContentEditActivity;
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.adapter.AdapterDraft;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.business.PublishContentManager;
import com.telratec.m.dao.DraftData;
import com.telratec.m.dao.DraftDataDBHelper;
import com.telratec.m.event.EventEditStateChange;
import com.telratec.m.event.EventHasChecked;
import com.telratec.m.event.EventRefreshContent;
import com.telratec.m.model.ModeContext;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.widget.SwitchDialog;
import com.yalantis.phoenix.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FragmentDraft extends BasicFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, AdapterDraft.onResendClickListener,
		LoaderManager.LoaderCallbacks<List<DraftData>> {

	/**
	 * Tags the events this screen posts and filters the ones it receives; FragmentFavoriteChannel
	 * filters on the same value 0.
	 */
	public static final int EVENT_INDEX = 0;
	private ListView mListView;

	private TextView mEditView;

	private AdapterDraft mListViewAdapter;

	private ListViewScrollUtil mListViewScrollUtil;

	protected PullToRefreshView mPullRefreshLayout;

	/**
	 * True while rows are being selected; it changes tap behaviour, turns off long-press delete
	 * and decides which title buttons show.
	 */
	private boolean mEditEnable = false;

	private View mBackView;
	private View mSelectAllView;
	private View mDeleteView;

	@Override
	protected void initView() {
		mBackView = parentView.findViewById(R.id.backview_id);
		mBackView.setOnClickListener(this);

		mEditView = (TextView) parentView.findViewById(R.id.top_right_text);
		mEditView.setText(getActivity().getString(R.string.edit));
		mEditView.setVisibility(View.VISIBLE);
		mEditView.setOnClickListener(this);

		mSelectAllView = parentView.findViewById(R.id.top_left_text);
		mSelectAllView.setOnClickListener(this);
		mDeleteView = parentView.findViewById(R.id.delete);
		mDeleteView.setOnClickListener(this);

		TextView title_text = (TextView) parentView.findViewById(R.id.top_title_text);
		// The title comes from the "arguments" extra when it holds a String; anything else leaves
		// the title empty.
		Serializable title = getArguments().getSerializable("arguments");
		if (title != null && title instanceof String) {
			title_text.setText((String) title);
		} else {
			title_text.setText("");
		}
		mListViewAdapter = new AdapterDraft(getActivity(), null);
		mListViewAdapter.setOnRightItemClickListener(this);
		mListView = (ListView) parentView.findViewById(R.id.pull_refresh_listview);
		mListViewScrollUtil = new ListViewScrollUtil(mListView, mListViewAdapter, this);
		mPullRefreshLayout = (PullToRefreshView) parentView.findViewById(R.id.pull_to_refresh);
		mPullRefreshLayout.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		// Paired with the unregister calls in onDestroyView, so posts reach both this fragment and
		// the adapter while the view exists.
		EventBus.getDefault().register(this);
		EventBus.getDefault().register(mListViewAdapter);
		// initLoader reuses an existing loader with id 0 and its last result, while onLoadData
		// uses restartLoader to force a fresh query.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_draft;
	}

	@Override
	protected void onLoadData() {
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public Loader<List<DraftData>> onCreateLoader(int id, Bundle args) {
		return new BasicLoader<List<DraftData>>(getActivity()) {

			@Override
			public List<DraftData> loadInBackground() {
				// Queries only the drafts stored for the account that AccountHelper returns.
				return DraftDataDBHelper.getInstance(getActivity()).getDraftList(AccountHelper.getAccount());
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<List<DraftData>> loader, List<DraftData> data) {
		// A null result leaves the list as it was and the refresh indicator running.
		if (data != null) {
			List<ModeContext> modeContexts = new ArrayList<ModeContext>();
			ModeContext modeContext;
			Gson gson = new Gson();
			for (int i = 0; i < data.size(); i++) {
				// Each draft's data column holds a JSON ModeContext; a row that fails to parse
				// throws out of this callback.
				modeContext = gson.fromJson(data.get(i).getData(), ModeContext.class);
				modeContexts.add(modeContext);
			}
			mListViewAdapter.replace(modeContexts);
			mPullRefreshLayout.setRefreshing(false);
			// All drafts arrive in one query, so load-more is finished with no further pages; that
			// call is posted 200 ms later on mMainHandler rather than made here.
			mMainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mListViewScrollUtil.loadFinish(false);
				}
			}, 200);
		}
	}

	@Override
	public void onLoaderReset(Loader<List<DraftData>> loader) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.backview_id:
			getActivity().onBackPressed();
			break;
		case R.id.top_left_text:
			if (mEditEnable) {
				// Select-all only acts in edit mode with a non-empty list; the posted event comes
				// back to onEvent(EventHasChecked) here and shows the delete button.
				if (!mListViewAdapter.isEmpty()) {
					mListViewAdapter.checkAll();
					EventBus.getDefault().post(new EventHasChecked(EVENT_INDEX, true));
				}
			}

			break;
		case R.id.top_right_text:

			// Leaving edit mode hides select-all and delete; entering it shows select-all only, as
			// delete appears once something is checked. The new state is then posted for the
			// adapter and other listeners.
			if (mEditEnable) {
				mEditEnable = false;
				mEditView.setText(getString(R.string.edit));
				mBackView.setVisibility(View.VISIBLE);
				mSelectAllView.setVisibility(View.GONE);
				mDeleteView.setVisibility(View.GONE);
			} else {
				mEditEnable = true;
				mEditView.setText(getString(R.string.finish));
				mBackView.setVisibility(View.GONE);
				mSelectAllView.setVisibility(View.VISIBLE);
			}

			EventBus.getDefault().post(new EventEditStateChange(EVENT_INDEX, mEditEnable));
			break;

		case R.id.delete:
			SwitchDialog dialog = new SwitchDialog(getActivity(), "确定删除选中草稿箱内容？", getString(R.string.ok),
					getString(R.string.cancel), new SwitchDialog.SwitchDialogClick() {
						public void ok() {
							UMengHelper.onEvent("Drafts_DEL");
							// Removes the checked rows through the adapter, then hides delete
							// because nothing stays checked, and marks loading finished.
							mListViewAdapter.deleteCheckedItems();
							mDeleteView.setVisibility(View.GONE);
							mListViewScrollUtil.loadFinish(false);
						}

						/**
						 * 取消按钮触发事件
						 */
						public void cancel() {
						}
					});
			dialog.show();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResendClick(final int position, ModeContext info) {
		UMengHelper.onEvent("Drafts_Resend");
		
		// A draft that PublishContentManager reports as already sending is skipped, so repeated
		// taps do not start a second send.
		if (!PublishContentManager.getInstance().isSending(info)) {
			PublishContentManager.getInstance().send(info);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1000:
			LogUtils.d("onActivityResult:" + requestCode);
			// Only a RESULT_OK reply with data for request code 1000 is sent; the edited draft
			// arrives as the "feed_content" extra.
			if (resultCode != Activity.RESULT_OK || data == null) {
				break;
			}
			ModeContext feedContent = (ModeContext) data.getExtras().getSerializable("feed_content");
			PublishContentManager.getInstance().send(feedContent);
			break;
		default:
			break;
		}
	}

	public void onEvent(EventRefreshContent event) {
		onLoadData();
	}

	public void onEvent(EventHasChecked event) {
		if (event.getIndex() == EVENT_INDEX) {
			if (event.getHasChecked()) {
				mDeleteView.setVisibility(View.VISIBLE);
			} else {
				mDeleteView.setVisibility(View.GONE);
			}

		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
		EventBus.getDefault().unregister(mListViewAdapter);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

		LogUtils.d("onItemClick:" + position);
		// Taps do nothing unless checkLogin passes, and rows that are currently sending ignore
		// taps in either mode.
		if (LoginActivity.checkLogin(getActivity(), null)) {

			ModeContext info = (ModeContext) parent.getAdapter().getItem(position);
			if (!PublishContentManager.getInstance().isSending(info)) {
				if (mEditEnable) {
					// Toggles the row, then posts whether any row is still checked, which shows or
					// hides the delete button.
					mListViewAdapter.setChecked(position, !mListViewAdapter.getChecked(position));
					EventBus.getDefault().post(new EventHasChecked(EVENT_INDEX, mListViewAdapter.hasCheckedItem()));
				} else {
					ContentEditActivity.Launcher(getActivity(), "发布帖子", info);
				}

			}

		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// In edit mode the long press is not consumed and no dialog opens.
		if (mEditEnable) {
			return false;
		}
		if (LoginActivity.checkLogin(getActivity(), null)) {
			SwitchDialog dialog = new SwitchDialog(getActivity(), "确认删除", getString(R.string.ok),
					getString(R.string.cancel), new SwitchDialog.SwitchDialogClick() {
						public void ok() {
							UMengHelper.onEvent("Drafts_EDITDEL");
							mListViewAdapter.deleteItem(position);
							mDeleteView.setVisibility(View.GONE);
							mListViewScrollUtil.loadFinish(false);
						}

						/**
						 * 取消按钮触发事件
						 */
						public void cancel() {
						}
					});
			dialog.show();
		}

		// Consumed even when the login check fails, so no row click follows the long press.
		return true;
	}
}
