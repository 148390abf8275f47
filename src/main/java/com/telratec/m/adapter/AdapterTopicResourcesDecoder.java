/*
 * Shows one pre-sliced bitmap per row, for the tall images that AdapterTopicResources cuts into
 * pieces. It reuses the topic resource row layout, showing only its image view and hiding the
 * audio area.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.model.ModeSNSResourcesInfo;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.widget.ListLinearLayout;

import java.util.List;

public class AdapterTopicResourcesDecoder extends BasicAdapter<Bitmap> {

    public AdapterTopicResourcesDecoder(Context context, List<Bitmap> dataInfoList) {
        super(context, dataInfoList);

        LogUtils.e("dataInfoList============="+dataInfoList.size());

    }

    ModeSNSResourcesInfo playInfo;

    private class ViewHolder {
        TextView sound_long;
        ImageView sound_tag;
        View sound_ll;
        TextView sound_text;

        ListLinearLayout list_ll;
        ImageView image;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Bitmap info = getItem(position);

        ViewHolder viewHolder;
        if (convertView != null && (convertView.getTag() instanceof ViewHolder)) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_topic_resources, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.sound_long = (TextView) convertView.findViewById(R.id.sound_long);
            viewHolder.sound_text = (TextView) convertView.findViewById(R.id.sound_text);
            viewHolder.sound_ll = convertView.findViewById(R.id.sound_ll);
            viewHolder.sound_tag = (ImageView) convertView.findViewById(R.id.sound_tag);

            viewHolder.list_ll = (ListLinearLayout) convertView.findViewById(R.id.list_ll);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);

            convertView.setTag(viewHolder);
        }
        // Visibility is set on every bind because the layout also holds the audio area, which must
        // stay hidden.
        viewHolder.image.setVisibility(View.VISIBLE);
        viewHolder.sound_ll.setVisibility(View.GONE);
        // A null slice leaves the row's image empty.
        viewHolder.image.setImageBitmap(info);
        // FIT_XY stretches the slice to the view bounds without keeping its aspect ratio.
        viewHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
        return convertView;
    }
}
