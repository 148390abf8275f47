/*
 * Lists the bound accounts in a swipe list, with a footer row for adding a new one. Tapping an
 * account asks for confirmation, then closes the current game and auth connections, saves the
 * chosen account, runs a token login task and posts EventLogin(2). The delete action on a row
 * stores its index in mCheckIndex and sends an unbind request. The unbind response, success or
 * error, removes that row from storage and from the adapter. Coming back from the add-account
 * screen with result 200 reloads the list.
 */
package com.telratec.m.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telratec.basic.BasicActivity;
import com.telratec.m.R;
import com.telratec.m.adapter.AccountSwipeListAdapter;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.component.SwipeListView;
import com.telratec.m.controller.GameMsgController;
import com.telratec.m.data.AccountData;
import com.telratec.m.data.TaskData;
import com.telratec.m.event.EventLogin;
import com.telratec.m.model.AccountInfo;
import com.telratec.m.model.BaseResponse;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.LoadingUtil;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.WanDialog;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AccountManagementActivity extends BasicActivity implements View.OnClickListener,AdapterView.OnItemClickListener, AccountSwipeListAdapter.OnItemRightClickListener{

	private AccountData mAccountData;
	private LoadingUtil mLoadingUtil;
	/**
	 * REQUEST_CODE_ADD is an activity request code. The other two are network request ids that the
	 * listener switches on.
	 */
	public static final int REQUEST_CODE_ADD = 1;
	public static final int REQUEST_UNBIND = 2;
	public static final int TASK_REQUEST_ID = 3;
	/**
	 * Both success and error for REQUEST_UNBIND run processUnBindResponse, so the row is removed
	 * either way. For TASK_REQUEST_ID, only errors are logged.
	 */
	private NetResponseListener mNetResponseListener = new NetResponseListener() {

		@Override
		public void onCache(int requestId, String value) {}

		@Override
		public void onSuccess(int requestId, Object value) {
			
			switch (requestId) {
			case REQUEST_UNBIND:
				
				processUnBindResponse();
	
				break;
	
			default:
				break;
			}

		}

		@Override
		public void onError(int requestId, XSJNetError error) {
			
			switch (requestId) {
			case REQUEST_UNBIND:
				processUnBindResponse();
				break;
			case TASK_REQUEST_ID:
				LogUtils.d(error.getMessage());
				break;
	
			default:
				break;
			}

		}

	};
	private AccountSwipeListAdapter mAccountAdapter;
	/**
	 * Position of the row whose unbind is in flight. It stays -1 until a delete is confirmed.
	 */
	private int mCheckIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_management);
		mAccountData = new AccountData();
		mLoadingUtil = new LoadingUtil(this);
		
		mCheckIndex = -1;
		initView();
		
		
	}
	
	private void initView() {
		//Back button
		View v = this.findViewById(R.id.backview_id);
		v.setOnClickListener(this);
		
		TextView title = (TextView)this.findViewById(R.id.top_title_text);
		title.setText(getResources().getString(R.string.account_management));
		SwipeListView listView = (SwipeListView)this.findViewById(R.id.account_listview);
		listView.setOnItemClickListener(this);
		// The footer sits after the last account row, so in onItemClick its position equals
		// getCount().
		View footView = getLayoutInflater().inflate(R.layout.item_account_footer,null);
		listView.addFooterView(footView);
		
		// This list is only logged. The adapter below fetches its own copy.
		List<AccountInfo> lists = AccountHelper.getBindAccountList();
		
		for (AccountInfo info : lists) {
			LogUtils.d("info nickname:"+info.toString());
		}
		
		mAccountAdapter = new AccountSwipeListAdapter(this,this,AccountHelper.getBindAccountList());
		listView.setAdapter(mAccountAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.backview_id:
			this.finish();
			break;
		}
	}
	
	/**
	 * The item is read at mCheckIndex before the adapter deletes it. Deleting first would shift
	 * rows, so the wrong account would be removed from storage.
	 */
	private void processUnBindResponse(){
		mLoadingUtil.hideWaitDialog();
		AccountHelper.deleteFromAccountList(mAccountAdapter.getItem(mCheckIndex));
		mAccountAdapter.delete(mCheckIndex);
		ToastUtil.showToast(this, "删除成功");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Log.d("xsj", "onItemClick "+position);
		// The last item in account listview is a foot view.
		if(position == mAccountAdapter.getCount()) {
			// Started for a result with REQUEST_CODE_ADD, so onActivityResult can reload the list.
			LoginActivity.LauncherForResult(this, REQUEST_CODE_ADD, 2, "LOGIN_FROM_ADDID_PV");
			UMengHelper.onEvent("ADD_ID_CLICK_COUNT");
		}else {
			if(mAccountAdapter != null) {
				UMengHelper.onEvent("MYID_EXChange");
				AccountInfo info = mAccountAdapter.getItem(position);
				if(info != null) {
					// Picking the account that is already logged in only shows a toast, and no
					// dialog opens.
					if(info.getAccount().equals(AccountHelper.getAccount())) {
						ToastUtil.showToast(this, "当前账号已是登录账号");
					}else {
						showCommitDialog(info);
					}
				}
			}
		}
	}


	private void showCommitDialog(final AccountInfo info) {
		WanDialog wd = new WanDialog(this, getString(R.string.hint));
		wd.setContentMsg("您确定要登录该账号吗？");
		wd.setBtnNo(getString(R.string.cancel), null);
		wd.setBtnOk(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Log out of the game server and the auth server
				GameMsgController.newInstance().logoutAccount();
				GameMsgController.newInstance().logoutAuthServer();
				GameMsgController.newInstance().close();
				
				AccountHelper.saveAccountInfo(info);
				TaskData.doCustomTask(TASK_REQUEST_ID, "custom_kingsoft_login", info.getToken(),  mNetResponseListener);
				mAccountAdapter.notifyDataSetChanged();
				EventBus.getDefault().post(new EventLogin(2));
				dialog.dismiss();
			}
		});
		wd.show();
	}


	/**
	 * Delete confirmation. The index is captured so the response handler knows which row to
	 * remove.
	 */
	private void showCommitDialog(final int index,final String accountName) {
		WanDialog wd = new WanDialog(this, getString(R.string.hint));
		wd.setContentMsg("您确定要删除该账号吗？");
		wd.setBtnNo(getString(R.string.cancel), null);
		wd.setBtnOk(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				mLoadingUtil.showWaitDialog();
				UMengHelper.onEvent("MYID_DEL");
				// Set before the request is sent, because processUnBindResponse reads it when the
				// response arrives.
				mCheckIndex = index;
				mAccountData.unbind(REQUEST_UNBIND, accountName, BaseResponse.class, mNetResponseListener);
				dialog.dismiss();
			}
		});
		wd.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE_ADD){
			// The literal 200 is compared here, not a standard activity result constant.
			if(resultCode == 200){
				mAccountAdapter.replace(AccountHelper.getBindAccountList());
			}
		}
		
	}

	@Override
	public void onRightClick(View v, final int position) {
		if(mAccountAdapter != null) {
			UMengHelper.onEvent("DEL_ID_CLICK_COUNT");
			final AccountInfo info = mAccountAdapter.getItem(position);
			if(info != null) {
				if(info.getAccount().equals(AccountHelper.getAccount())) {
					ToastUtil.showToastCenterShort(this, "登录账号不允许删除！");
				}else {
					showCommitDialog(position, info.getAccount());
				}
			}
		}
	}
}
