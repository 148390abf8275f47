/*
 * Binds a ranked list of newly released channels, where each row shows its 1-based rank, title,
 * description, a short preview of the latest feed and a thumbnail. Tapping a row opens the channel
 * screen and logs its own analytics event. Rows are recycled through the ViewHolder stored in the
 * view's tag, and every bind rewrites all shown fields.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.FrescoUtils;

import java.util.List;

public class AdapterChannelCategoryRelease extends BasicAdapter<ModeSNSChannel> {


	public AdapterChannelCategoryRelease(Context context, List<ModeSNSChannel> dataInfoList) {
		super(context, dataInfoList);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ModeSNSChannel info = getItem(position);
		final ViewHolder viewHolder;
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_channel_category_release, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.icon);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title_text);
			viewHolder.ranking = (TextView) convertView.findViewById(R.id.ranking);
			viewHolder.title_desc = (TextView) convertView.findViewById(R.id.title_desc);
			viewHolder.note_count = (TextView) convertView.findViewById(R.id.note_count);

			convertView.setTag(viewHolder);
		}

		// The rank is position + 1, so position 4 shows "5". Positions below 3 (ranks 1 to 3) are
		// red, and both branches set a colour so recycled rows lose any earlier red.
		viewHolder.ranking.setText(position+1+"");
		if(position<3){
			viewHolder.ranking.setTextColor(Color.RED);
		}else{
			viewHolder.ranking.setTextColor(mContext.getResources().getColor(R.color.xsj_text_grey_low));
		}
		viewHolder.title.setText(info.title);
		viewHolder.title_desc.setText(info.description);

		// The preview takes the first non-empty value in this order: feed_content, then
		// feed_sound, then feed_image. For example, empty content with a non-empty sound value
		// shows the sound value. If all three are empty, the field is set to "", which also clears
		// text left on a recycled row.
		String noteStr = "";
		if(!TextUtils.isEmpty(info.feed_content)){
			noteStr = info.feed_content;
		}else if(!TextUtils.isEmpty(info.feed_sound)){
			noteStr = info.feed_sound;
		}else if(!TextUtils.isEmpty(info.feed_image)){
			noteStr = info.feed_image;
		}
		viewHolder.note_count.setText(noteStr);

		FrescoUtils.showImage(viewHolder.icon, info.thumb);

		// The listener is rebuilt on each bind so that it captures this row's item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ContentActivity.Launcher(mContext, FragmentChannel.class, info);
				UMengHelper.onEvent("Enter_NewCHN");

			}
		});

		return convertView;
	}

	private class ViewHolder {
		SimpleDraweeView icon;
		TextView ranking;
		TextView title;
		TextView title_desc;
		TextView note_count;
	}

	public interface OnRightItemClickListener {
		void onRightClick(View v, int index);
	}
}
