/*
 * Grid form of the channel category binding: each cell shows the category title and reflects
 * isSelected through the view's selected state.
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
public class AdapterChannelCategory4Grid extends BasicAdapter<ModelSNSChannelCategory> {

	public AdapterChannelCategory4Grid(Context context, List<ModelSNSChannelCategory> dataInfoList) {
		super(context, dataInfoList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ModelSNSChannelCategory info = getItem(position);
		ViewHolder viewHolder;
		// Reuse happens only when the tag is this holder type; other views are replaced by a new
		// cell.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_channel_category_pupo_grid, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.title_text);
			convertView.setTag(viewHolder);
		}
		try {
			viewHolder.title.setText(info.title);
			// Unlike the list version, no colour is set here; any change in look comes from how
			// the cell responds to the selected state, which is set both ways so recycled cells
			// are reset.
			viewHolder.title.setSelected(info.isSelected);
		} catch (Exception e) {}
		return convertView;
	}

	private class ViewHolder {
		TextView title;
	}
}
