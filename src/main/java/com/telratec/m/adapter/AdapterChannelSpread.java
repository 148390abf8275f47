/*
 * Lists topics as rows made of a tag image and the topic's feed text, separated by a divider line.
 * Tapping a row opens the topic screen for that item, and no analytics event is sent. Rows are
 * recycled through the ViewHolder stored in the view's tag.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.fragment.FragmentTopic;
import com.telratec.m.model.ModeSNSTopic;

import java.util.List;

public class AdapterChannelSpread extends BasicAdapter<ModeSNSTopic> {


	public AdapterChannelSpread(Context context, List<ModeSNSTopic> dataInfoList) {
		super(context, dataInfoList);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ModeSNSTopic info = getItem(position);
		final ViewHolder viewHolder;
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_channel_spread, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.line =  convertView.findViewById(R.id.line);
			viewHolder.title = (ImageView) convertView.findViewById(R.id.title_text);
			viewHolder.title_desc = (TextView) convertView.findViewById(R.id.title_desc);

			convertView.setTag(viewHolder);
		}

		// The separator line is hidden only for the first row. Every other row sets it visible
		// again, because a recycled view may come from position 0 with the line gone.
		if(position==0){
			viewHolder.line.setVisibility(View.GONE);
		}else{
			viewHolder.line.setVisibility(View.VISIBLE);
		}
		// A tagType of 1 selects the notice tag image, and a tagType of 2 selects the top tag
		// image.
		if(info.tagType==1){
			viewHolder.title.setImageResource(R.drawable.xsj_icon_notice_tag);
		}else if(info.tagType==2){
			viewHolder.title.setImageResource(R.drawable.xsj_icon_top_tag);
		}
		viewHolder.title_desc.setText(info.feed_content);

		// The listener is set on every bind, so a tap opens the topic currently bound to this row.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ContentActivity.Launcher(mContext, FragmentTopic.class, info);

			}
		});

		return convertView;
	}

	private class ViewHolder {
		View line;
		ImageView title;
		TextView title_desc;
	}


}
