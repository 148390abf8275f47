/*
 * Binds each entry in a list of input photos to a row with a Fresco image view and a delete
 * button. An entry flagged as the add slot shows no image and no delete button. Any other entry
 * loads its local file. Its delete button first reports the position to the owning fragment, then
 * removes the entry from this adapter through the base class's delete.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.fragment.FragmentInputPhoto;
import com.telratec.m.model.ModeInputPhoto;
import com.telratec.m.utils.FrescoUtils;

import java.util.List;

public class AdapterInputPhoto extends BasicAdapter<ModeInputPhoto> {

	/**
	 * Owning fragment. It receives the position of each deleted photo before the adapter's own
	 * delete runs.
	 */
	private FragmentInputPhoto mBasicFragment;

	public AdapterInputPhoto(Context context, List<ModeInputPhoto> dataInfoList,
			FragmentInputPhoto basicFragment) {
		super(context, dataInfoList);
		mBasicFragment = basicFragment;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ModeInputPhoto info = getItem(position);
		ViewHolder viewHolder;
		// A view whose tag is not this adapter's ViewHolder is inflated again instead of reused,
		// so a view from another layout is never cast.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_input_photo, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.photo = (SimpleDraweeView) convertView
					.findViewById(R.id.photo);
			viewHolder.delete = (ImageView) convertView
					.findViewById(R.id.delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The add slot clears the image and listeners so that a recycled row that showed a photo
		// does not keep it.
		if (info.isAdd) {
			viewHolder.delete.setVisibility(View.GONE);
			viewHolder.photo.setOnClickListener(null);
			viewHolder.photo.setImageURI(null);
			viewHolder.photo.setClickable(false);
		} else {
			viewHolder.delete.setVisibility(View.VISIBLE);
			viewHolder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The fragment is told first, while position still points at the entry being
					// removed.
					mBasicFragment.deleteByModeInputPhoto(position);
					delete(position);
				}
			});
			viewHolder.photo.setOnClickListener(null);
			viewHolder.photo.setClickable(false);
			viewHolder.photo.setScaleType(ImageView.ScaleType.CENTER);
			FrescoUtils.showImage(viewHolder.photo, 480, 640, "file://" + info.uri);
		}
		return convertView;
	}

	private class ViewHolder {
		SimpleDraweeView photo;
		ImageView delete;
	}
}
