/*
 * Shows topic thumbnails, each one being the first attached image of a topic, all drawn at one
 * fixed aspect ratio. An optional count overrides the number of cells the adapter reports. Each
 * image URL gets a size suffix. On API 19 and later it also gets a parameter asking for webp,
 * unless the image is a gif.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.model.ModeSNSTopic;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.GlobalData;

import java.util.List;

public class AdapterSNSCollectionThum extends BasicAdapter<ModeSNSTopic> {
	/**
	 * Width-to-height ratio applied to every thumbnail. The default 1.0 gives square cells.
	 */
	private float aspectRatio = 1.0f;
	/**
	 * A negative value means no count was given, so the current size of the base list is reported.
	 */
	private int count = -1;
	public AdapterSNSCollectionThum(Context context,
			List<ModeSNSTopic> dataInfoList) {
		super(context, dataInfoList);
	}
	
	public AdapterSNSCollectionThum(Context context,
			List<ModeSNSTopic> dataInfoList,int count ,float aspectRatio) {
		super(context, dataInfoList);
		this.aspectRatio = aspectRatio;
		this.count = count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ModeSNSTopic info = getItem(position);
		ViewHolder viewHolder;
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_sns_collection_thum, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.image = (SimpleDraweeView) convertView
					.findViewById(R.id.image);  
					// Set only when a row is inflated, because the ratio stays fixed for the
					// adapter's whole life.
					viewHolder.image.setAspectRatio(aspectRatio);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(info.attach_resources.image != null && info.attach_resources.image.size()>0){
			// The size suffix is appended first, so the webp query string added below ends up
			// after it.
			String image_url = info.attach_resources.image.get(0).url + GlobalData.IMAGE_140;
			// request webp on API 19+, except for gifs
			if(Build.VERSION.SDK_INT>=19 && (!info.attach_resources.image.get(0).mime_content_type.equals("image/gif"))){
				image_url += "?imageView2/2/format/webp";
			}
			FrescoUtils.showImage(viewHolder.image,image_url);
		} 
		return convertView;
	}
	
	@Override
	public int getCount() {
		// With a count of 6, six cells are reported. The default of -1 falls back to the size of
		// the base list.
		return count < 0 ? super.getCount() : count;
	}

	private class ViewHolder {
		SimpleDraweeView image;
	}
}
