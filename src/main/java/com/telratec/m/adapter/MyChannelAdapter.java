/*
 * Lists the user's saved videos with a thumbnail, title and source, and lets them be checked for
 * deletion while edit mode is on. Edit mode and the per-position checked flags come from
 * CheckBoxAdapter; onEvent switches the mode when an EventEditStateChange with index 2 arrives.
 * Each checkbox change posts EventHasChecked with index 2 so listeners know whether anything is
 * checked. deleteCheckedItems removes the checked videos from the stored favorites and from the
 * adapter.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.CheckBoxAdapter;
import com.telratec.m.R;
import com.telratec.m.activity.VideoPlayerActivity;
import com.telratec.m.business.FavoriteVideoListHelper;
import com.telratec.m.event.EventEditStateChange;
import com.telratec.m.event.EventHasChecked;
import com.telratec.m.model.VideoInfo;
import com.telratec.m.utils.FrescoUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyChannelAdapter extends CheckBoxAdapter<VideoInfo>
{

	public MyChannelAdapter(Context context, List<VideoInfo> dataInfoList)
	{
		super(context, dataInfoList);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final VideoInfo info = getItem(position);
		ViewHolder viewHolder = null;
		// A view is reused only if its tag is this adapter's ViewHolder; anything else gets a
		// freshly inflated row.
		if (convertView != null && convertView.getTag() instanceof ViewHolder)
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		else
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_me_channel, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.item_left = convertView.findViewById(R.id.channel_item_left);
			viewHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.channel_item_image);
			viewHolder.title = (TextView) convertView.findViewById(R.id.channel_item_title);
			viewHolder.from = (TextView) convertView.findViewById(R.id.channel_item_summary);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_id);
			convertView.setTag(viewHolder);
		}
		if (mIsEditable)
		{
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			// Detach the listener of a recycled row so it does not update another position
			viewHolder.checkBox.setOnCheckedChangeListener(null);
			// mCheckedList needs an entry for every position; it is reset whenever edit mode
			// changes or items are deleted.
			viewHolder.checkBox.setChecked(mCheckedList.get(position));
			viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					mCheckedList.set(position, isChecked);
					// Index 2 marks this list's events; hasCheckedItem looks at every position,
					// not just this one.
					EventBus.getDefault().post(new EventHasChecked(2, hasCheckedItem()));
				}
			});
		}
		else
		{
			viewHolder.checkBox.setVisibility(View.GONE);
		}
		// An empty thumbnail path skips loading, leaving the image the view already had.
		if (!TextUtils.isEmpty(info.getLitPic()))
		{
			FrescoUtils.showImage(viewHolder.image, info.getLitPic());
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		viewHolder.item_left.setLayoutParams(lp);
		viewHolder.title.setText(info.getTitle());
		viewHolder.from.setText("来源：" + info.getFrom());
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// While editing, a row tap opens nothing, so only the checkbox changes the
				// selection.
				if (!mIsEditable)
				{
					VideoPlayerActivity.Launcher(mContext, info);
				}
			}
		});
		return convertView;
	}

	/**
	 * 删除掉被选择的项目
	 */
	@Override
	public void deleteCheckedItems()
	{
		// Checked items are collected by index before any removal, because removing would shift
		// the positions the flags refer to.
		List<VideoInfo> list = new ArrayList<VideoInfo>();
		int count = mCheckedList.size();
		for (int i = 0; i < count; i++)
		{
			if (mCheckedList.get(i))
			{
				list.add(getItem(i));
			}
		}
		// The collected videos are removed from the stored favorites first, then from the
		// adapter's own data.
		FavoriteVideoListHelper.deleteFromVideoList(mContext, list);
		// The checked list is reset after the data shrinks, keeping its size tied to the new item
		// count.
		delete(list);
		resetCheckedList();
	}

	public void onEvent(EventEditStateChange event)
	{
		super.onEvent(event);
		// Only index 2 concerns this list; any other index leaves its mode unchanged once the base
		// handler has run.
		if (event.getIndex() == 2)
		{
			mIsEditable = event.isEditEnable();
			// Flags are cleared so entering or leaving edit mode starts with nothing checked, and
			// the redraw shows or hides the checkboxes.
			resetCheckedList();
			notifyDataSetChanged();
		}
	}

	private class ViewHolder
	{
		public View item_left;
		public SimpleDraweeView image;
		public TextView title;
		public TextView from;
		public CheckBox checkBox;
	}

}
