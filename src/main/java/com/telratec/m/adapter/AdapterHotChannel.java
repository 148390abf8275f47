/*
 * Binds hot channels to rows that show the title, description, click count and a square thumbnail.
 * Tapping a row opens the channel screen for that item. Rows are reused through the ViewHolder in
 * their tag, and a debug log line is written only when a new row has to be inflated.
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
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.fragment.FragmentChannel;
import com.telratec.m.model.ModeSNSChannel;
import com.telratec.m.utils.DensityUtil;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.LogUtils;

import java.util.List;

public class AdapterHotChannel extends BasicAdapter<ModeSNSChannel> {


	public AdapterHotChannel(Context context, List<ModeSNSChannel> dataInfoList) {
		super(context, dataInfoList);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ModeSNSChannel info = getItem(position);
		final ViewHolder viewHolder;
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			LogUtils.d("getView:"+position);
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hot_channel, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.hot_tag = convertView.findViewById(R.id.hot_tag);
			viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.icon);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title_text);
			viewHolder.title_desc = (TextView) convertView.findViewById(R.id.title_desc);
			viewHolder.hot_count = (TextView) convertView.findViewById(R.id.hot_count);

			convertView.setTag(viewHolder);
		}

		// Any exception while binding is caught, and the row's click listener is then cleared, so
		// a half-filled row cannot open a channel. Fields set before the throw keep their new
		// values.
		try{
			viewHolder.title.setText(info.title);
			viewHolder.title_desc.setText(info.description);
			viewHolder.hot_count.setText(info.clicks+"");
			// Width and height are both 52dp, converted to pixels for the current screen density.
			FrescoUtils.showImage(viewHolder.icon, DensityUtil.dip2px(mContext,52), DensityUtil.dip2px(mContext,52), info.thumb);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ContentActivity.Launcher(mContext, FragmentChannel.class, info);

				}
			});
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


}
