/*
 * Fills a grid of emotion cells from a list of strings, with one ImageView per cell. Cells are
 * recycled through the ViewHolder stored in the view's tag.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;

import java.util.List;

public class AdapterEmotionGrid extends BasicAdapter<String> {

	public AdapterEmotionGrid(Context ctx, List<String> list) {
		super(ctx, list);
	}

	@Override
	public View getView(int position, View conView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A cell is inflated only when no view is passed in. A passed-in view is cast straight to
		// ViewHolder from its tag, so it must have come from this adapter.
		if (conView == null) {
			conView = LayoutInflater.from(mContext).inflate(R.layout.item_emotion_item, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) conView.findViewById(R.id.emotionImageView);
			conView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) conView.getTag();
		}
		String emoText = getItem(position);
		emoText.substring(1,emoText.length()-1);

		byte[] b = "#\u20e3".getBytes();
		Bitmap map = BitmapFactory.decodeByteArray(b,0,b.length);
		viewHolder.image.setImageBitmap(map);
		return conView;
	}

	private class ViewHolder {
		ImageView image;
	}
}
