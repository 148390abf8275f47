/*
 * Renders MessageData rows, each showing an icon, title, short time and description taken from its
 * MessageInfo, plus a red dot for unread items. getView inflates or reuses an item_me_message row
 * and fills it, and getTimeText turns the stored time string into hour:minute for today or
 * month-day for other days.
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
import com.telratec.m.model.MessageData;
import com.telratec.m.model.MessageInfo;
import com.telratec.m.utils.DateUtils;
import com.telratec.m.utils.FrescoUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageListViewAdapter extends BasicAdapter<MessageData>
{

	public MessageListViewAdapter(Context ctx, List<MessageData> listdata)
	{
		super(ctx, listdata);
	}

	public static interface OnItemRightClickListener
	{
		void onRightClick(View v, int position);
	}

	/**
	 * Position whose row must be rebuilt from a fresh view; -1 means none. getView clears it once
	 * that row is drawn, so it affects one bind only.
	 */
	private int mDeletePosition = -1;

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		// Dropping convertView here forces the inflate branch below for that position.
		if (mDeletePosition == position)
		{
			mDeletePosition = -1;
			convertView = null;
		}
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_me_message, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.item_left = (View) convertView.findViewById(R.id.message_item_left);
			viewHolder.iconImage = (SimpleDraweeView) convertView.findViewById(R.id.message_item_image);
			viewHolder.title = (TextView) convertView.findViewById(R.id.message_item_title);
			viewHolder.time = (TextView) convertView.findViewById(R.id.message_item_time);
			viewHolder.description = (TextView) convertView.findViewById(R.id.message_item_content);
			viewHolder.redPoint = (ImageView) convertView.findViewById(R.id.red_point);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The left part is reset to fill the row on every bind, so a recycled view starts with
		// full-size layout params.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		viewHolder.item_left.setLayoutParams(lp);
		MessageData messageData = getItem(position);
		MessageInfo messageInfo = messageData.getMessageInfo();
		if (AccountHelper.isLogin())
		{
			// Status 0 shows the red dot and any other status hides it; while logged out the dot's
			// visibility is not touched.
			if (messageData.getStatus() == 0)
			{
				viewHolder.redPoint.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.redPoint.setVisibility(View.GONE);
			}
		}
		// A null MessageInfo, or an empty icon, leaves those views as the recycled row had them.
		if (messageInfo != null)
		{
			if (!TextUtils.isEmpty(messageInfo.getIcon()))
			{
				FrescoUtils.showImage(viewHolder.iconImage, messageInfo.getIcon());
			}
			viewHolder.title.setText(messageInfo.getTitle());
			viewHolder.time.setText(getTimeText(messageInfo.getTime()));
			viewHolder.description.setText(messageInfo.getDescription());
		}
		return convertView;
	}

	private String getTimeText(String time)
	{
		// Returns an empty string when the time does not parse with the pattern below.
		String ts = "";
		Date date = DateUtils.StringToDate(time, "yyyy-MM-dd HH:mm:ss");
		if (date != null)
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(date.getTime());
			// Today's times show the hour unpadded and minutes padded, so 9:05 gives "9:05"; other
			// days show the month plus one and a padded day, so day 7 of the third month gives
			// "3-07".
			if (DateUtils.isToday(date.getTime()))
			{
				ts = calendar.get(Calendar.HOUR_OF_DAY)
						+ ":"
						+ String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.MINUTE));
			}
			else
			{
				ts = (calendar.get(Calendar.MONTH) + 1)
						+ "-"
						+ String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.DAY_OF_MONTH));
			}
		}
		return ts;
	}

	private class ViewHolder
	{
		public View item_left;
		public SimpleDraweeView iconImage;
		public TextView title;
		public TextView description;
		public TextView time;
		public ImageView redPoint;
	}
}
