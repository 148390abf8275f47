/*
 * Lists stored accounts, showing each one's nickname and account name, and marks the entry whose
 * account string equals that of the account given at construction.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.model.AccountInfo;

import java.util.List;

/**
 * 
 * 执行账号管理适配器
 *
 */
public class AccountListAdapter extends BasicAdapter<AccountInfo> {
	
	/**
	 * Must be non-null with a non-null account, because every bound row compares against it.
	 */
	private AccountInfo mCheckedAccount;

	public AccountListAdapter(Context context, List<AccountInfo> dataInfoList, AccountInfo checkedAccount) {
		super(context, dataInfoList);
		mCheckedAccount = checkedAccount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		// A view whose tag is missing or of another type is inflated afresh rather than cast.
		if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_account_management, parent, false);
			mViewHolder = new ViewHolder();
			mViewHolder.mNickName = (TextView) convertView.findViewById(R.id.account_nickname_id);
			mViewHolder.mAccount = (TextView) convertView.findViewById(R.id.account_username_id);
			mViewHolder.checked = (ImageView) convertView.findViewById(R.id.account_check_flag_id);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		AccountInfo info = getItem(position);
		if (info != null) {
			if (TextUtils.isEmpty(info.getNickName())) {
				// An empty or null nickname is replaced by a fixed placeholder label.
				mViewHolder.mNickName.setText("稀饭");
			} else {
				mViewHolder.mNickName.setText(info.getNickName());
			}
			mViewHolder.mAccount.setText(info.getAccount());
			
			// Matching is by account string, not object identity, so a different AccountInfo
			// instance for the same account is still marked.
			if (info.getAccount().equals(mCheckedAccount.getAccount())) {
				mViewHolder.checked.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.checked.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView checked;
		public TextView mNickName;
		public TextView mAccount;
	}
}
