package com.telratec.m.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;

import java.util.List;

/**
 * 频道搜索历史：每行一个搜索过的关键字。
 * A row click goes to the list's OnItemClickListener (the search screen), which searches the
 * keyword again; the rows themselves take no click, or that listener would never fire.
 */
public class AdapterChannelHistory extends BasicAdapter<String> {

	/**
	 * The search screen's click handler. Its onClick has no case for a history row, so no row view
	 * is wired to it; keeping it leaves the constructor as the screen calls it.
	 */
	private View.OnClickListener mOnClickListener;

	public AdapterChannelHistory(Context context, List<String> dataInfoList, View.OnClickListener l) {
		super(context, dataInfoList);
		mOnClickListener = l;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String key = getItem(position);
		final ViewHolder viewHolder;
		// Only a view tagged with this ViewHolder is reused; anything else is inflated anew.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			// Passing parent with false takes its layout params without attaching the row; the
			// list adds the row itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_channel_history, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.text = (TextView) convertView.findViewById(R.id.text);

			convertView.setTag(viewHolder);
		}

		viewHolder.text.setText(key);

		return convertView;
	}

	private class ViewHolder {
		TextView text;
	}

}
