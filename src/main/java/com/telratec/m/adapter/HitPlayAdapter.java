/*
 * Shows videos as rows with a thumbnail sized to the screen width, a title and a source line.
 * Tapping a row opens VideoPlayerActivity with that row's VideoInfo in the intent extras under
 * "videoInfo".
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.activity.VideoPlayerActivity;
import com.telratec.m.model.VideoInfo;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.SystemUtils;

import java.util.List;

public class HitPlayAdapter extends BasicAdapter<VideoInfo> {

	public HitPlayAdapter(Context context, List<VideoInfo> dataInfoList) {
		super(context, dataInfoList);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		final VideoInfo info = getItem(position);
		// A convert view is reused only when its tag is this holder; any other view is replaced by
		// a fresh inflate.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video_hitplay, parent, false);
			viewholder=new ViewHolder();
			viewholder.image = (SimpleDraweeView) convertView.findViewById(R.id.video_hitplay_item_image_id);
			viewholder.title=(TextView) convertView.findViewById(R.id.video_hitplay_item_title_id);
			viewholder.from=(TextView) convertView.findViewById(R.id.video_hitplay_item_from_id);
			viewholder.tranparentLayer = (ImageView) convertView.findViewById(R.id.video_hit_item_transparent_layer);
			viewholder.palyerIcon = (ImageView) convertView.findViewById(R.id.video_hit_item_play_icon);
			convertView.setTag(viewholder);
		}else {
			viewholder=(ViewHolder) convertView.getTag();
		}

		// Height is 0.56 of the display width, truncated; for example, width 1080 gives 604.8,
		// stored as 604.
		ViewGroup.LayoutParams params = viewholder.image.getLayoutParams();
		int width = SystemUtils.getDisplayWidth(mContext);
		params.width = width;
		params.height = (int) (params.width * 0.56);
		viewholder.image.setLayoutParams(params);
		// The same LayoutParams instance goes to the overlay and the play icon, so both cover
		// exactly the image area.
		viewholder.tranparentLayer.setLayoutParams(params);
		viewholder.palyerIcon.setLayoutParams(params);
		// With no image path the image view is cleared, so a recycled row does not keep the
		// previous picture.
		if (!TextUtils.isEmpty(info.getLitPic())) {
			// The item's relative path is appended to a fixed base address before loading.
			String imagePath = "http://api.cms.example/"+info.getLitPic();
			FrescoUtils.showImage(viewholder.image, imagePath);
		} else {
			viewholder.image.setImageURI(null);
		}
		viewholder.title.setText(info.getTitle());
		String from="来源："+info.getFrom();
		viewholder.from.setText(from);

		
		// Reattached on every bind, and the item is read by position at click time, so a recycled
		// row opens the video it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoInfo video = HitPlayAdapter.this.getItem(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// putSerializable requires VideoInfo to be Serializable.
				bundle.putSerializable("videoInfo", video);
				intent.putExtras(bundle);
				intent.setClass(HitPlayAdapter.this.mContext, VideoPlayerActivity.class);
				HitPlayAdapter.this.mContext.startActivity(intent);
			}
		});
		
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView title;
		SimpleDraweeView image;
		TextView from;
		ImageView tranparentLayer;
		ImageView palyerIcon;
	}

}
