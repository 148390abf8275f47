/*
 * Binds award entries, each showing its time and a nested list of data rows drawn by a fresh
 * AdapterARAwardData set on a ListLinearLayout. The nested list starts with a row holding only the
 * award name, followed by the award's own data entries in order.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telratec.basic.CheckBoxAdapter;
import com.telratec.m.R;
import com.telratec.m.model.ModelARAward;
import com.telratec.m.model.ModelARAwardData;
import com.telratec.m.utils.SystemUtils;
import com.telratec.m.widget.ListLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AdapterARAwardInfo extends CheckBoxAdapter<ModelARAward> {

	public AdapterARAwardInfo(Context context, List<ModelARAward> dataInfoList) {
		super(context, dataInfoList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ModelARAward info = getItem(position);
		ViewHolder viewHolder;
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ar_award_info, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.list_ll = (ListLinearLayout) convertView.findViewById(R.id.list_ll);
			convertView.setTag(viewHolder);
		}
		try {
			// time is in seconds; multiplying by 1000L forces long arithmetic, so 1500000000
			// becomes 1500000000000 ms instead of overflowing an int.
			viewHolder.time.setText(SystemUtils.DatetoString(info.time * 1000L, ""));
			List<ModelARAwardData> dataInfoList = new ArrayList<ModelARAwardData>();
			// This leading entry has only a label and no stock_data, so AdapterARAwardData shows
			// it without a code or copy button.
			ModelARAwardData data = new ModelARAwardData();
			data.award_data_label = info.name;
			dataInfoList.add(data);
			for (ModelARAwardData d: info.award_data) {
				dataInfoList.add(d);
			}
			// A new nested adapter is set on every bind, replacing whatever the recycled row
			// showed.
			viewHolder.list_ll.setAdapter(new AdapterARAwardData(mContext, dataInfoList));
		} catch (Throwable e) {}
		return convertView;
	}

	private class ViewHolder {
		ListLinearLayout list_ll;
		TextView time;
	}

}
