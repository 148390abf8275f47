/*
 * Binds a ranked list of channels, where each row shows its 1-based rank, title, description,
 * click count, feed count and thumbnail. Tapping a row opens the channel screen and logs an
 * analytics event. getView reuses the ViewHolder kept in a recycled row's tag, or else inflates
 * item_channel_category_ranking and caches its subviews. It then overwrites every field, so
 * nothing from the row's previous item stays visible.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.graphics.Color;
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

public class AdapterChannelCategoryRanking extends BasicAdapter<ModeSNSChannel> {


	public AdapterChannelCategoryRanking(Context context, List<ModeSNSChannel> dataInfoList) {
		super(context, dataInfoList);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ModeSNSChannel info = getItem(position);
		final ViewHolder viewHolder;
		// The instanceof test also sends rows with no tag, or a tag of another type, down the
		// inflate path instead of failing on the cast.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_channel_category_ranking, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.icon);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title_text);
			viewHolder.ranking = (TextView) convertView.findViewById(R.id.ranking);
			viewHolder.title_desc = (TextView) convertView.findViewById(R.id.title_desc);
			viewHolder.hot_count = (TextView) convertView.findViewById(R.id.hot_count);
			viewHolder.note_count = (TextView) convertView.findViewById(R.id.note_count);

			convertView.setTag(viewHolder);
		}

		// The rank is position + 1, so position 0 shows "1". Concatenating with "" turns the int
		// into text, because setText(int) would treat the number as a string resource id.
		viewHolder.ranking.setText(position+1+"");
		// Positions 0, 1 and 2 (ranks 1 to 3) are red, and every other rank is grey. Both branches
		// set a colour because a recycled row may still be red from an earlier top-three position.
		if(position<3){
			viewHolder.ranking.setTextColor(Color.RED);
		}else{
			viewHolder.ranking.setTextColor(mContext.getResources().getColor(R.color.xsj_text_grey_low));
		}
		viewHolder.title.setText(info.title);
		viewHolder.title_desc.setText(info.description);
		viewHolder.hot_count.setText(info.clicks + "");
		viewHolder.note_count.setText(info.feed_num + "");

		FrescoUtils.showImage(viewHolder.icon, info.thumb);

		// The listener is replaced on every bind, so the closure holds this row's item rather than
		// the item the recycled view showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ContentActivity.Launcher(mContext, FragmentChannel.class, info);
				UMengHelper.onEvent("Enter_HotCHN");

			}
		});

		return convertView;
	}

	private class ViewHolder {
		SimpleDraweeView icon;
		TextView ranking;
		TextView title;
		TextView title_desc;
		TextView hot_count;
		TextView note_count;
	}

	public interface OnRightItemClickListener {
		void onRightClick(View v, int index);
	}
}
