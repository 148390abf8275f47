/*
 * Shows each recommended channel as a single title, coloured by the item's title_color flag.
 * Tapping a title opens the channel screen and logs an analytics event. Rows are recycled through
 * the ViewHolder in the view's tag, and only the title view is looked up when a row is inflated.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.fragment.FragmentChannel;
import com.telratec.m.model.ModeSNSChannel;
import com.telratec.m.umeng.UMengHelper;

import java.util.List;

public class AdapterChannelRecommend extends BasicAdapter<ModeSNSChannel> {


	public AdapterChannelRecommend(Context context, List<ModeSNSChannel> dataInfoList) {
		super(context, dataInfoList);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ModeSNSChannel info = getItem(position);
		final ViewHolder viewHolder;
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_channel_recommend, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.text);

			convertView.setTag(viewHolder);
		}


		viewHolder.title.setText(info.title);
		// A title_color of 1 gives red, and any other value, including 0, gives grey. Both
		// branches set a colour so a recycled row does not keep the red of an earlier item.
		if(info.title_color==1){
			viewHolder.title.setTextColor(Color.RED);
		}else{
			viewHolder.title.setTextColor(Color.GRAY);
		}

		// The listener is replaced on every bind, so a tap always opens the item currently shown
		// in this row.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ContentActivity.Launcher(mContext, FragmentChannel.class, info);
				UMengHelper.onEvent("SRC_CRTView_RCMD");
			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView title;
		TextView title_desc;
	}


}
