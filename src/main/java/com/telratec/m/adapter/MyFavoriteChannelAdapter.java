/*
 * Lists the user's favourite channels with an icon, title, description, click count and post
 * count, reusing a ranking row layout with the rank hidden. In edit mode each row shows a checkbox
 * whose state goes into CheckBoxAdapter's mCheckedList, and every change posts EventHasChecked
 * with index 0. geCheckedMarkId joins the checked channels' ids for a caller to act on, and
 * deleteItem then drops a single channel from the list by id. Outside edit mode a tap opens that
 * channel's page.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.CheckBoxAdapter;
import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.event.EventHasChecked;
import com.telratec.m.fragment.FragmentChannel;
import com.telratec.m.model.ModeSNSChannel;
import com.telratec.m.utils.FrescoUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MyFavoriteChannelAdapter extends CheckBoxAdapter<ModeSNSChannel>
{
	public MyFavoriteChannelAdapter(Context ctx, List<ModeSNSChannel> listdata)
	{
		super(ctx, listdata);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ModeSNSChannel info = getItem(position);
		ViewHolder viewHolder = null;
		// A view is reused only if its tag is this adapter's ViewHolder; anything else gets a
		// freshly inflated row.
		if (convertView != null && convertView.getTag() instanceof ViewHolder)
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		else
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_channel_category_ranking, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.icon);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title_text);
			viewHolder.ranking = (TextView) convertView.findViewById(R.id.ranking);
			viewHolder.title_desc = (TextView) convertView.findViewById(R.id.title_desc);
			viewHolder.hot_count = (TextView) convertView.findViewById(R.id.hot_count);
			viewHolder.note_count = (TextView) convertView.findViewById(R.id.note_count);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_id);
			convertView.setTag(viewHolder);
		}
		if (mIsEditable)
		{
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			// Detach the listener of a recycled row so it does not update another position
			viewHolder.checkBox.setOnCheckedChangeListener(null);
			// mCheckedList needs an entry for every position, or this lookup fails for rows beyond
			// its size.
			viewHolder.checkBox.setChecked(mCheckedList.get(position));
			viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					mCheckedList.set(position, isChecked);
					// Index 0 marks this list's events; hasCheckedItem looks at every position,
					// not just this one.
					EventBus.getDefault().post(new EventHasChecked(0, hasCheckedItem()));
				}
			});
		}
		else
		{
			viewHolder.checkBox.setVisibility(View.GONE);
		}
		// The layout is shared with a ranking list, so the rank view is hidden on every bind.
		viewHolder.ranking.setVisibility(View.GONE);
		viewHolder.title.setText(info.title);
		viewHolder.title_desc.setText(info.description);
		// Numbers are turned into strings before setText, since an int would be read as a resource
		// id.
		viewHolder.hot_count.setText(info.clicks + "");
		viewHolder.note_count.setText(info.feed_num + "");
		FrescoUtils.showImage(viewHolder.icon, info.thumb);
		convertView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// While editing, a tap opens nothing, so only the checkbox changes the selection.
				if (!mIsEditable)
				{
					ContentActivity.Launcher(mContext, FragmentChannel.class, info);
				}
			}
		});
		return convertView;
	}

	/**
	 * 获取被选择的id
	 */
	public String geCheckedMarkId()
	{
		// Ids of checked rows are joined in position order with commas: checked rows with ids "a"
		// and "c" give "a,c", and nothing checked gives "".
		String ids = "";
		int count = mCheckedList.size();
		for (int i = 0; i < count; i++)
		{
			if (mCheckedList.get(i))
			{
				ModeSNSChannel info = getItem(i);
				if (TextUtils.isEmpty(ids))
				{
					ids = info.channel_id;
				}
				else
				{
					ids += ("," + info.channel_id);
				}
			}
		}
		return ids;
	}

	/**
	 * 删除栏目
	 * @param channelId
	 */
	public void deleteItem(String channelId)
	{
		// Only the first channel with a matching id is removed; the loop stops right after, so
		// shifted indexes are never read.
		int count = getCount();
		for (int i = 0; i < count; i++)
		{
			ModeSNSChannel info = getItem(i);
			if (info.channel_id.equals(channelId))
			{
				dataList.remove(i);
				notifyDataSetChanged();
				break;
			}
		}
	}

	private class ViewHolder
	{
		public SimpleDraweeView icon;// 栏目背景icon
		public TextView title;// 栏目标题
		public TextView ranking;// 排名
		public TextView title_desc;// 标题描述
		public TextView hot_count;// 热度
		public TextView note_count;// 文章总数
		public CheckBox checkBox;
	}
}
