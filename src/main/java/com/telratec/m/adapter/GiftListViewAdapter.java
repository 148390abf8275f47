/*
 * Lists gift cards with a title, remaining stock, content and a claim button whose text and style
 * follow the card status and whether the user already took it. Tapping an open, unclaimed gift
 * requests its code when logged in, passing the row position as the request code, or opens the
 * login screen otherwise. The shared response listener marks the item claimed, stores the code,
 * restyles the visible row and shows a dialog. It then starts a custom task with the same
 * listener. The onEvent handlers forward a successful login to the owning fragment and restyle a
 * row found by card id.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.data.CardData;
import com.telratec.m.data.TaskData;
import com.telratec.m.event.EventLogin;
import com.telratec.m.event.EventRefreshContent;
import com.telratec.m.fragment.FragmentGameDetailGift;
import com.telratec.m.model.CardCodeResponse;
import com.telratec.m.model.CardInfo;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.PackDialog;

import java.util.List;

public class GiftListViewAdapter extends BasicAdapter<CardInfo> {

	private ListView mListView;
	/**
	 * One listener serves all rows; the request code tells which item a response belongs to.
	 */
	private NetResponseListener mNetResponseListener = new NetResponseListener() {

		@Override
		public void onSuccess(int requestCode, Object response) {
			// the request code is the item position; the task request uses -1
			if (requestCode >= 0) {
				// The cast relies on the response class passed to getCode in getView.
				CardCodeResponse cardCodeResponse = (CardCodeResponse) response;
				CardInfo info = getItem(requestCode);
				info.setUserGet(1);
				info.setCode(cardCodeResponse.getTips().getCode());
				// Only the button of a visible row is redrawn; the item fields set above make a
				// later getView show it as claimed.
				updateItemView(requestCode);
                PackDialog PeckDialog = new PackDialog(mContext, "领取成功",
                        "恭喜您获得游戏礼包！");
                PeckDialog.show();
				LogUtils.d("领取礼包成功，激活码：" + cardCodeResponse.getTips().getCode());
				// Reusing this listener with code -1 sends the task's result back through these
				// same methods, where the position check drops it.
				TaskData.doCustomTask(-1, "custom_get_gift", this);
			}
		}

		@Override
		public void onError(int requestCode, XSJNetError xsjNetError) {
			// Error text is shown only for claim requests.
			if (requestCode >= 0) {
				ToastUtil.showToastCenterShort(mContext,
						xsjNetError.getMessage());
			}
		}

		@Override
		public void onCache(int requestCode, String xsjNetError) {
		}
	};
	private FragmentGameDetailGift giftView;

	public GiftListViewAdapter(Context context, List<CardInfo> dataList,
			ListView listView,FragmentGameDetailGift mView) {
		super(context, dataList);
		this.mListView = listView;
		this.giftView =mView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CardInfo info = getItem(position);
		ViewHolder viewHolder = null;
		final int currPosition = position;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_game_gift, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.item_game_gift_title);
			viewHolder.count = (TextView) convertView
					.findViewById(R.id.item_game_gift_count);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.item_game_gift_content);
			viewHolder.button = (TextView) convertView
					.findViewById(R.id.item_game_gift_button);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.title.setText(info.getTitle());
		// Total and taken count must be numeric strings; example: total "50" and count "12" give
		// 38 left, shown against 50.
		int remainCount = Integer.parseInt(info.getTotal())
				- Integer.parseInt(info.getCount());
		viewHolder.count.setText(String.format("还剩%d个/%s个", remainCount,
				info.getTotal()));
		viewHolder.content.setText(info.getContent());
		updateButtonStatus(viewHolder.button, info.getCardStatus(),
				info.getUserGet());

		// Only open gifts the user has not taken get a listener; other rows have any listener
		// left on a recycled view cleared.
		if (info.getCardStatus() == 0 && info.getUserGet() == 0) {
			viewHolder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checked again at click time because after a successful claim the item is
					// marked taken but the row keeps this listener until rebind, so this stops a
					// second request.
					if (info.getCardStatus() == 0 && info.getUserGet() == 0) {
						if (AccountHelper.isLogin() ) {
							CardData.getCode(currPosition, info.getId(),
									CardCodeResponse.class, mNetResponseListener);
						} else {
							Intent intent = new Intent();
							intent.setClass(mContext, LoginActivity.class);
							mContext.startActivity(intent);
						}
					}
				}
			});
		} else {
			viewHolder.button.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * The text comes from the first matching rule, so a taken gift wins over any status; status
	 * values outside those listed leave the text as it was. Only status 0 with nothing taken gets
	 * the highlighted color and frame, and every other case gets the gray look.
	 */
	private void updateButtonStatus(TextView buttonView, int cardStatus,
									int userGet) {
		if (userGet == 1) {
			buttonView.setText("已领取");
		} else if (cardStatus == -1) {
			buttonView.setText("未开始");
		} else if (cardStatus == 0 && userGet == 0) {
			buttonView.setText("领取");
		} else if (cardStatus == -2) {
			buttonView.setText("已结束");
		} else if (cardStatus == -3) {
			buttonView.setText("已领完");
		}

		if (cardStatus == 0 && userGet == 0) {
			buttonView.setTextColor(mContext.getResources().getColor(
					R.color.main_blue_color));
			buttonView
					.setBackgroundResource(R.drawable.blue_frame_shape_status);
		} else {
			buttonView.setTextColor(mContext.getResources().getColor(
					R.color.text_aaaaaa_color));
			buttonView.setBackgroundResource(R.drawable.gray_border_gray_bg_shape);
		}
	}

	/**
	 * Compares the adapter position directly with the visible positions, with no header offset. It
	 * always draws the claimed look whatever the item data says, and leaves off-screen rows alone.
	 */
	private void updateItemView(int position) {
		int firstVisiblePosition = mListView.getFirstVisiblePosition();
		int lastVisiblePosition = mListView.getLastVisiblePosition();
		LogUtils.d("position:" + position + " firstVisiblePosition:" + firstVisiblePosition
				+ " lastVisiblePosition:" + lastVisiblePosition);
		if (position >= firstVisiblePosition
				&& position <= lastVisiblePosition) {
			View view = mListView.getChildAt(position - firstVisiblePosition);
			if (view.getTag() instanceof ViewHolder) {
				ViewHolder vh = (ViewHolder) view.getTag();
				updateButtonStatus(vh.button, 0, 1);
			}
		}
	}

	private class ViewHolder {
		TextView title;
		TextView count;
		TextView content;
		TextView button;
	}

	/**
	 * State 1 is passed to the fragment as a successful login; other states are ignored.
	 */
	public void onEvent(EventLogin event) {
		if (event.state == 1) {
			LogUtils.d("登录成功！！！");
			giftView.onLoginSuccess();
		}
	}

	/**
	 * Finds the first card with the event id and redraws its visible row as claimed; the item data
	 * is not changed.
	 */
	public void onEvent(EventRefreshContent event) {
		for (int i = 0, count = getCount(); i < count; i++) {
			CardInfo info = getItem(i);
			if (info.getId().equals(event.id)) {
				updateItemView(i);
				break;
			}
		}
	}

}
