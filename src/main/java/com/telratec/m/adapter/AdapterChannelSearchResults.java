/*
 * Binds each ModeSNSChannel in the search results to a row showing its icon, title, description,
 * click count and feed_num count. Recycled rows are reused through a ViewHolder kept in the view's
 * tag.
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
import com.telratec.m.utils.DensityUtil;
import com.telratec.m.utils.FrescoUtils;

import java.util.List;

/**
 * 频道搜索结果。
 * The rows take no click of their own: the search screen opens the channel from the list's
 * OnItemClickListener, which also hides the keyboard.
 */
public class AdapterChannelSearchResults extends BasicAdapter<ModeSNSChannel> {


	public AdapterChannelSearchResults(Context context, List<ModeSNSChannel> dataInfoList) {
		super(context, dataInfoList);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ModeSNSChannel info = getItem(position);
		final ViewHolder viewHolder;
		// The instanceof check also rejects a recycled view whose tag is not this holder, so a
		// fresh row is inflated instead.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_channel_search_result, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.icon);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title_text);
			viewHolder.title_desc = (TextView) convertView.findViewById(R.id.title_desc);
			viewHolder.hot_count = (TextView) convertView.findViewById(R.id.hot_count);
			viewHolder.note_count = (TextView) convertView.findViewById(R.id.note_count);

			convertView.setTag(viewHolder);
		}

		// Every field is set on each bind, so a reused row never keeps a previous channel's text.
		viewHolder.title.setText(info.title);
		viewHolder.title_desc.setText(info.description);
		// Joining with an empty string makes the counts text, so setText never reads a number as a
		// string resource id.
		viewHolder.hot_count.setText("" + info.clicks);
		viewHolder.note_count.setText("" + info.feed_num);
		// The icon is requested at 52dp on each side, converted to pixels for the screen density,
		// and that size is what FrescoUtils gets for loading info.thumb.
		FrescoUtils.showImage(viewHolder.icon, DensityUtil.dip2px(mContext, 52), DensityUtil.dip2px(mContext, 52), info.thumb);

		return convertView;
	}

	/**
	 * Holds the five row views so each bind skips the findViewById lookups.
	 */
	private class ViewHolder {
		SimpleDraweeView icon;
		TextView title;
		TextView title_desc;
		TextView hot_count;
		TextView note_count;
	}


}
