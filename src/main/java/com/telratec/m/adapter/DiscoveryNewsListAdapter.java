/*
 * Shows news items as rows with a thumbnail, a title and a summary. Tapping a row opens the item's
 * URL in WebViewActivity, titled with the item's title. Rows reuse a cached ViewHolder when the
 * recycled view's tag is one, and inflate a new row otherwise.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.activity.WebViewActivity;
import com.telratec.m.model.VideoInfo;
import com.telratec.m.utils.FrescoUtils;

import java.util.List;

public class DiscoveryNewsListAdapter extends BasicAdapter<VideoInfo>{

    public DiscoveryNewsListAdapter(Context context, List<VideoInfo> dataInfoList) {
        super(context, dataInfoList);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final VideoInfo info = getItem(position);

        ViewHolder viewHolder = null;

        // The type check on the tag, not only the null check, keeps the later cast to ViewHolder
        // from failing.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_discovery_news, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.image = (SimpleDraweeView)convertView.findViewById(R.id.discovery_news_item_image);
            viewHolder.title = (TextView) convertView.findViewById(R.id.discovery_news_item_title);
            viewHolder.summary = (TextView) convertView.findViewById(R.id.discovery_news_item_summary);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // With no picture the image is cleared, so a recycled row does not keep the image it showed
        // before.
        if(!TextUtils.isEmpty(info.getLitPic())) {
            String path ;
            // relative picture paths are resolved against the CMS host
            if (info.getLitPic().indexOf("http") == -1) {
                path = "http://api.cms.example/" + info.getLitPic();
            } else {
                path = info.getLitPic();
            }
            // The ratio is width over height, so a 400 px wide image view is drawn 300 px tall.
            viewHolder.image.setAspectRatio(1.333f);
            FrescoUtils.showImage(viewHolder.image, path);
        } else {
            viewHolder.image.setImageURI(null);
        }
        viewHolder.title.setText(info.getTitle());
        viewHolder.summary.setText(info.getSummary());

        // The listener looks the item up again by position when clicked, so it uses whatever the
        // adapter holds at that index at click time.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoInfo videoInfo = getItem(position);
                Intent webIntent = new Intent();
                webIntent.putExtra("activity_url", videoInfo.getUrl());
                webIntent.putExtra("activity_title", videoInfo.getTitle());
                webIntent.setClass(mContext, WebViewActivity.class);
                mContext.startActivity(webIntent);

            }
        });

        return convertView;
    }

    private class ViewHolder {
        SimpleDraweeView image;
        TextView title;
        TextView summary;
    }
}
