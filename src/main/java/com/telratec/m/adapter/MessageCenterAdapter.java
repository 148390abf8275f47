/*
 * Backs the message-center list with a fixed set of rows: system messages, my comments, my praise
 * and, only when GlobalData.DEBUG is set, a fourth row. Each row's title is its string in
 * dataList, while its icon, badge and description are picked by position in initializeViews. The
 * counters come from GlobalData.mEventNewMessage, and for the fourth row from the selected role's
 * unread count in ChatMsgDBHelper. Clicks are also dispatched by position, so the row order built
 * in the constructor must match the position checks in getView and initializeViews.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeLinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.activity.MessageActivity;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.controller.GameMsgController;
import com.telratec.m.dao.ChatMsgDBHelper;
import com.telratec.m.fragment.FragmentGamePlayer;
import com.telratec.m.fragment.FragmentSNSMessage;
import com.telratec.m.fragment.FragmentSelectRole;
import com.telratec.m.model.RoleInfo;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.SystemUtils;

public class MessageCenterAdapter extends BasicAdapter<String>
{
	private ListView mListView;

	public MessageCenterAdapter(Context context, ListView listView)
	{
		super(context, null);
		mListView = listView;
		// The order of these additions fixes the position each row is handled at in getView and
		// initializeViews.
		dataList.add(context.getString(R.string.system_message));
		dataList.add(context.getString(R.string.my_comment));
		dataList.add(context.getString(R.string.my_praise));
		if (GlobalData.DEBUG)
		{
			dataList.add(context.getString(R.string.shantuhaizhi));
		}
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		// Inflates the row once and caches its child views in a ViewHolder tag, so recycled rows
		// skip the lookups.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message_center, parent, false);
			convertView.setTag(new ViewHolder(convertView));
		}
		initializeViews(position, (ViewHolder) convertView.getTag());
		// A new listener is set on every bind so it captures the current position rather than the
		// one the recycled view was first built for.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Position 0 opens system messages without a login check; every later row first
				// sends a logged-out user to the login screen.
				if (position == 0)
				{
					MessageActivity.launcher(mContext, GlobalData.mEventNewMessage);
				}
				else if (!AccountHelper.isLogin())
				{
					LoginActivity.Launcher(mContext, null);
				}
				else if (position == 1)
				{
					ContentActivity.Launcher(mContext, FragmentSNSMessage.class, 0, "MYComment");
				}
				else if (position == 2)
				{
					ContentActivity.Launcher(mContext, FragmentSNSMessage.class, 1, "MYLiked");
				}
				else
				{
					// Fourth row: with no network, or with a role selected but the app server not
					// connected, the tap does nothing; without a selected role it opens role
					// selection instead.
					if (SystemUtils.checkNetWork())
					{
						if (!AccountHelper.isSelectedRole())
						{
							ContentActivity.Launcher(mContext, FragmentSelectRole.class, null);
						}
						else
						{
							if (GameMsgController.newInstance().isAppServerConnected())
							{
								ContentActivity.Launcher(mContext, FragmentGamePlayer.class, AccountHelper.getAccountInfo().getRoleInfo());
							}
						}
					}
				}
			}
		});
		return convertView;
	}

	private void initializeViews(final int position, ViewHolder holder)
	{
		holder.textTitle.setText(getItem(position));
		// Visibility, colour and badge are reset first because a recycled view still carries the
		// previous row's state; each branch below only turns on what it needs.
		holder.textDesc.setVisibility(View.VISIBLE);
		holder.textDesc.setTextColor(ContextCompat.getColor(mContext, R.color.text_999999_color));
		holder.badgeView.hiddenBadge();
		// Default icon, kept for position 0 and any position the branches below do not match.
		Uri uri = new Uri.Builder().scheme("res")
				.path(String.valueOf(R.drawable.msg_xi_icon))
				.build();
		if (position == 0)
		{
			holder.textDesc.setVisibility(View.GONE);
			if (GlobalData.mEventNewMessage.isHasNewMessage())
			{
				holder.badgeView.showCirclePointBadge();
			}
		}
		else if (position == 1)
		{
			uri = new Uri.Builder().scheme("res")
					.path(String.valueOf(R.drawable.msg_comment_icon))
					.build();
			holder.textDesc.setVisibility(View.GONE);
			if (GlobalData.mEventNewMessage.getNewCommentCount() > 0)
			{
				// The dot is shown and then a text badge with the count, so 3 new comments shows
				// "3".
				holder.badgeView.showCirclePointBadge();
				holder.badgeView.showTextBadge(GlobalData.mEventNewMessage.getNewCommentCount() + "");
			}
		}
		else if (position == 2)
		{
			uri = new Uri.Builder().scheme("res")
					.path(String.valueOf(R.drawable.msg_praise_icon))
					.build();
			holder.textDesc.setVisibility(View.GONE);
			if (GlobalData.mEventNewMessage.getNewDiggCount() > 0)
			{
				holder.badgeView.showCirclePointBadge();
				holder.badgeView.showTextBadge(GlobalData.mEventNewMessage.getNewDiggCount() + "");
			}
		}
		else if (position == 3)
		{
			uri = new Uri.Builder().scheme("res")
					.path(String.valueOf(R.drawable.liujie_game_icon))
					.build();
			// Without a selected role the description shows a prompt; with one it names the role
			// and shows that role's unread chat count for its server.
			String text = mContext.getString(R.string.click_receive_chat_message);
			if (AccountHelper.isSelectedRole())
			{
				RoleInfo roleInfo = AccountHelper.getAccountInfo().getRoleInfo();
				text = mContext.getString(R.string.current_role) + roleInfo.name;
				holder.textDesc.setTextColor(ContextCompat.getColor(mContext, R.color.text_palyer_level_color));
				long count = ChatMsgDBHelper.getInstance(mContext).unreadMsgCount(roleInfo.id, roleInfo.serverId);
				if (count > 0)
				{
					holder.badgeView.showCirclePointBadge();
					// The badge text is capped: a count of 42 shows "42", while 100 or more shows
					// "99+".
					if (count < 100)
					{
						holder.badgeView.showTextBadge(count + "");
					}
					else
					{
						holder.badgeView.showTextBadge("99+");
					}
				}
			}
			holder.textDesc.setText(text);
		}
		holder.icon.setImageURI(uri);
	}

	protected class ViewHolder
	{
		private BGABadgeLinearLayout badgeView;
		private SimpleDraweeView icon;
		private TextView textTitle;
		private TextView textDesc;

		public ViewHolder(View view)
		{
			// These ids must exist in item_message_center, or the casts and later setters fail.
			badgeView = (BGABadgeLinearLayout) view.findViewById(R.id.icon_ll);
			icon = (SimpleDraweeView) view.findViewById(R.id.icon);
			textTitle = (TextView) view.findViewById(R.id.text_title);
			textDesc = (TextView) view.findViewById(R.id.text_desc);
		}
	}
}
