/*
 * Binds channel category titles for a list. When a category's isSelected flag is on, the title
 * gets the theme colour and the pressed state; otherwise it is grey and not pressed.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.model.ModelSNSChannelCategory;

import java.util.List;

/**
 * 
 * 频道分类适配器
 *
 */
public class AdapterChannelCategory extends BasicAdapter<ModelSNSChannelCategory> {

	public AdapterChannelCategory(Context context, List<ModelSNSChannelCategory> dataInfoList) {
		super(context, dataInfoList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ModelSNSChannelCategory info = getItem(position);
		ViewHolder viewHolder;
		// A recycled view is reused only when its tag is this holder type; otherwise a new row is
		// inflated.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_channel_category_pupo, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.title_text);
			convertView.setTag(viewHolder);
		}
		try {
			viewHolder.title.setText(info.title);
			// Both branches set the colour and the pressed state, so a recycled view never keeps
			// the look of the previous category.
			if (info.isSelected) {
				viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.xsj_theme));
				viewHolder.title.setPressed(true);
			} else {
				viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.xsj_grey));
				viewHolder.title.setPressed(false);
			}
		} catch (Exception e) {}
		return convertView;
	}

	private class ViewHolder {
		TextView title;
	}
}
