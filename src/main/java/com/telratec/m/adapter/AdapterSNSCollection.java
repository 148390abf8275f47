/*
 * Binds topics to rows that show an image and a channel label. The first attached image is loaded
 * through Fresco. Once it arrives, the view's aspect ratio is set from the image's real size,
 * never below 0.5. Tapping the channel label records an analytics event and opens the channel
 * screen. Tapping elsewhere on the row opens the topic itself. A failed bind removes the row's
 * click listener.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.fragment.FragmentChannel;
import com.telratec.m.fragment.FragmentTopic;
import com.telratec.m.model.ModeSNSTopic;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.FrescoUtils;

import java.util.List;

public class AdapterSNSCollection extends BasicAdapter<ModeSNSTopic> {


	public AdapterSNSCollection(Context context,
			List<ModeSNSTopic> videoInfoList) {
		super(context, videoInfoList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ModeSNSTopic info = getItem(position);
		ViewHolder viewHolder;
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_sns_user_collection, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.icon = (SimpleDraweeView) convertView
					.findViewById(R.id.icon);
			viewHolder.channel = (TextView) convertView
					.findViewById(R.id.channel); 
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			// Without an attached image the icon is cleared, so a recycled row does not keep the
			// previous topic's picture.
			if(info.attach_resources != null && info.attach_resources.image != null && info.attach_resources.image.size()>0){
			// The anonymous listener runs later, when the image arrives, so it needs a final
			// reference to this row's holder.
			final ViewHolder holder = viewHolder;
			FrescoUtils.showImage(viewHolder.icon,info.attach_resources.image.get(0).url,new BaseControllerListener<ImageInfo>(){
										@Override
										public void onFinalImageSet(String id,
												ImageInfo imageInfo,
												Animatable animatable) {
											// The ratio is width over height. For example, a 400
											// by 1000 image gives 0.4, which is raised to 0.5 so
											// the view is at most twice as tall as it is wide. A
											// 1000 by 500 image gives 2.0, which is kept.
											float aspectRatio = (float)(1.0f*imageInfo.getWidth()/imageInfo.getHeight());
											 if(aspectRatio<0.5f){
												 holder.icon.setAspectRatio(0.5f);
											 }else{
												 holder.icon.setAspectRatio(aspectRatio);
											 }
										} 
						});
			} else {
				viewHolder.icon.setImageURI(null);
			}
			viewHolder.channel.setText(info.channel_title);
			viewHolder.channel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The analytics event is recorded before the channel screen is launched with
					// the topic's channel_info.
					UMengHelper.onEvent("Topic2CHN");
					ContentActivity.Launcher(mContext, FragmentChannel.class, info.channel_info);
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The whole topic model is passed to the topic screen, not just an id.
					ContentActivity.Launcher(mContext, FragmentTopic.class, info);
				}
			});
		} catch (Throwable e) {
			// A row that failed to bind loses its click listener, so tapping it cannot open the
			// topic from an earlier binding.
			convertView.setOnClickListener(null);
		}

		return convertView;
	}

	private class ViewHolder {
		SimpleDraweeView icon;
		TextView channel;
	}
}
