/*
 * Lists video sections, each a title above a nested grid of videos. Rows whose cid equals
 * LASTEST_PROGRAM_CID use item_latest_program; other rows use item_video_anime, which adds a
 * hasMore view that opens VideoListActivity for that section. Every bind creates a fresh
 * VideoGridViewAdapter of type OTHER with flag 0, so taps inside the nested grid start the player
 * and log no video event.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.activity.VideoListActivity;
import com.telratec.m.model.VideoDataInfo;
import com.telratec.m.umeng.UMengHelper;

import java.util.List;

public class WestSeasonListAdapter extends BasicAdapter<VideoDataInfo> {

    public static final String LASTEST_PROGRAM_CID = "103";

    public WestSeasonListAdapter(Context context, List<VideoDataInfo> videoData) {
        super(context, videoData);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        final VideoDataInfo info = getItem(position);
        // A null item yields a null row view.
        if(info != null) {
            ViewHolder viewHolder;
            // Inflates when there is no view or when its layout does not match the item: a
            // recycled anime row (hasMore set, so false) bound to a latest-program item (true)
            // gives a mismatch and a new view.
            if(convertView == null || (((ViewHolder) convertView.getTag()).hasMore == null)
                    != info.getCid().equals(LASTEST_PROGRAM_CID)) {
                viewHolder = new ViewHolder();
                // The layout is chosen when the row is inflated. A recycled view of the other
                // layout is replaced by a new one; holders tell the layouts apart by hasMore.
                if(info.getCid().equals(LASTEST_PROGRAM_CID)) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_latest_program, parent, false);
                    viewHolder.title = (TextView) convertView.findViewById(R.id.latest_program_item_title);
                    viewHolder.gridView = (GridView) convertView.findViewById(R.id.latest_program_item_gridview);
                }else {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video_anime, parent, false);
                    viewHolder.title = (TextView) convertView.findViewById(R.id.anime_item_title_text);
                    viewHolder.gridView = (GridView) convertView.findViewById(R.id.anim_item_gridview);
                    viewHolder.hasMore = convertView.findViewById(R.id.hasMore);
                }
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.title.setText(info.getName());
            // A new nested adapter on each bind, so the grid always shows the current section's
            // data.
            VideoGridViewAdapter gridViewAdapter = new VideoGridViewAdapter(VideoGridViewAdapter.VideoType.OTHER, mContext, info.getData(), 0);
            viewHolder.gridView.setAdapter(gridViewAdapter);
            // Only the anime layout has hasMore; the listener is replaced on each bind so it opens
            // the section now shown.
            if (viewHolder.hasMore != null) {
                viewHolder.hasMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("title", info.getName());
                        intent.putExtra("cid", info.getCid());
                        // VideoListActivity receives the section's title and cid plus flag 0.
                        intent.putExtra("flag",  0);
                        intent.setClass(mContext, VideoListActivity.class);
                        mContext.startActivity(intent);
                        UMengHelper.onEvent("SUBTABX_CHNY_MORE_CLICK_COUNT", info.getName());
                    }
                });
            }
            view = convertView;
        }

        return view;
    }

    private class ViewHolder {
        TextView title;
        GridView gridView;
        View hasMore;
    }
}
