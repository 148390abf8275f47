/*
 * Feeds a SwipeListView with account rows that have a main area and an 84 dp right-hand panel
 * revealed by swiping. Clicking the right panel reports the row position to the listener given at
 * construction. After delete, the removed position is remembered, so the next getView for it
 * inflates a fresh row instead of reusing the view passed in. The current account, as returned by
 * AccountHelper, gets a check mark.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.component.SwipeListView;
import com.telratec.m.model.AccountInfo;
import com.telratec.m.utils.DensityUtil;
import com.telratec.m.utils.FrescoUtils;

import java.util.List;

/**
 * 
 * 用户信息适配器
 *
 */
public class AccountSwipeListAdapter extends BasicAdapter<AccountInfo> {

	private OnItemRightClickListener mListener = null;
	/**
	 * Index passed to the last delete, or -1 when none is pending; only one index is remembered,
	 * and getView clears it on first use.
	 */
	private int mDeletePosition = -1;

	public AccountSwipeListAdapter(Context context, OnItemRightClickListener listener, List<AccountInfo> dataInfoList) {
		super(context, dataInfoList);
		mListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Dropping convertView here means the row now at the deleted index is built from a fresh
		// layout, not from the recycled view the list hands back for it.
		if (mDeletePosition == position) {
			mDeletePosition = -1;
			convertView = null;
		}
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_account_management, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.item_left = convertView.findViewById(R.id.account_item_left);
			viewHolder.item_right = convertView.findViewById(R.id.account_item_right);
			viewHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.account_image_id);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.account_username_id);
			viewHolder.nickName = (TextView) convertView.findViewById(R.id.account_nickname_id);
			viewHolder.checkFlag = convertView.findViewById(R.id.account_check_flag_id);
			viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.account_delete_id);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Widths are set on every bind: the left part fills the row and the right part is fixed at
		// 84 dp.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT); // 设置模块宽度
		viewHolder.item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 84), LinearLayout.LayoutParams.MATCH_PARENT);
		viewHolder.item_right.setLayoutParams(lp2);
		((SwipeListView) parent).setRightViewWidth(DensityUtil.dip2px(mContext, 84));
		AccountInfo info = getItem(position);
		viewHolder.nickName.setText(info.getNickName());
		viewHolder.userName.setText(info.getAccount());
		if (info.getAccount().equals(AccountHelper.getAccount())) {
			viewHolder.checkFlag.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE, unlike GONE, keeps the mark's space in the layout.
			viewHolder.checkFlag.setVisibility(View.INVISIBLE);
		}
		// When the portrait is empty the image is cleared, so a recycled view does not keep
		// showing the previous account's picture.
		if (!TextUtils.isEmpty(info.getPortrait())) {
			FrescoUtils.showImage(viewHolder.image, info.getPortrait());
		} else {
			viewHolder.image.setImageURI(null);
		}
		final int thisPosition = position;
		// The listener is replaced on each bind so a recycled view reports its current position;
		// with no listener set, clicks do nothing.
		viewHolder.item_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightClick(v, thisPosition);
				}
			}
		});
		return convertView;
	}

	/**
	 * super.delete runs first, then the index is recorded so the next bind of that position skips
	 * recycling.
	 */
	@Override
	public void delete(int location) {
		super.delete(location);
		mDeletePosition = location;
	}

	private class ViewHolder {
		SimpleDraweeView image;
		TextView userName;
		TextView nickName;
		View checkFlag;
		ImageView deleteView;
		View item_left;
		View item_right;
	}

	/**
	 * Receives the clicked right panel view and the adapter position it was bound to.
	 */
	public interface OnItemRightClickListener {
		void onRightClick(View v, int position);

	}
}
