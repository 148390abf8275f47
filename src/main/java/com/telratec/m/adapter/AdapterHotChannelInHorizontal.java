/*
 * Binds hot channels for a horizontal strip, where each item shows the title, description, click
 * count and thumbnail. The adapter sets no click handling of its own. Items are recycled through
 * the ViewHolder stored in the view's tag.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.model.ModeSNSChannel;
import com.telratec.m.utils.FrescoUtils;

import java.util.List;

public class AdapterHotChannelInHorizontal extends BasicAdapter<ModeSNSChannel> {


	public AdapterHotChannelInHorizontal(Context context, List<ModeSNSChannel> dataInfoList) {
		super(context, dataInfoList);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ModeSNSChannel info = getItem(position);
		final ViewHolder viewHolder;
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hot_channel_inhorizontal, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.hot_tag = convertView.findViewById(R.id.hot_tag);
			viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.icon);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title_text);
			viewHolder.title_desc = (TextView) convertView.findViewById(R.id.title_desc);
			viewHolder.hot_count = (TextView) convertView.findViewById(R.id.hot_count);

			convertView.setTag(viewHolder);
		}

		// Exceptions while binding are swallowed, so one bad item does not stop the strip. Fields
		// set before the throw show the new item, the rest keep what the recycled view showed, and
		// any click listener on the view is cleared.
		try{
			viewHolder.title.setText(info.title);
			viewHolder.title_desc.setText(info.description);
			viewHolder.hot_count.setText(info.clicks+"");
			FrescoUtils.showImage(viewHolder.icon, info.thumb);
		}catch (Exception e){
			convertView.setOnClickListener(null);
		}

		return convertView;
	}

	private class ViewHolder {
		SimpleDraweeView icon;
		View hot_tag;
		TextView title;
		TextView title_desc;
		TextView hot_count;
	}

	public interface OnRightItemClickListener {
		void onRightClick(View v, int index);
	}
}
