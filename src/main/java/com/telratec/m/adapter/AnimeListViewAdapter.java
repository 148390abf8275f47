/*
 * Builds one list row per video category, holding a title, a nested grid of that category's videos
 * and a "more" control that opens the full list for the category. getView inflates a row and
 * caches its child views in a ViewHolder, and reuses a recycled row only when its tag is such a
 * holder. Each bind creates a new VideoGridViewAdapter whose VideoType is picked from the category
 * name. The "more" click reuses that same type to decide which extra analytics event it records.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.activity.VideoListActivity;
import com.telratec.m.model.VideoDataInfo;
import com.telratec.m.skin.SkinEngine;
import com.telratec.m.umeng.UMengHelper;

import java.util.List;

public class AnimeListViewAdapter extends BasicAdapter<VideoDataInfo> {

    public AnimeListViewAdapter(Context context, List<VideoDataInfo> dataInfoList) {
        super(context, dataInfoList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final VideoDataInfo info = getItem(position);

        ViewHolder viewHolder = null;

        // Checking the tag's type, not only null, rejects recycled views tagged with something
        // else, so the cast in the else branch cannot fail.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video_anime, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.anime_item_title_text);
            viewHolder.gridView = (GridView) convertView.findViewById(R.id.anim_item_gridview);
            viewHolder.hasMore = (View)convertView.findViewById(R.id.hasMore);
            // The skin background is set only when a row is inflated, so a recycled row keeps the
            // background it got at that time.
            skinCompatibility(viewHolder.hasMore);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(info.getName());

        final VideoGridViewAdapter.VideoType type;
        // The type comes from an exact name match against two fixed category names, and every
        // other name falls through to OTHER. Calling equals on the literal means a null name also
        // gives OTHER rather than throwing.
        if("玩家自制".equals(info.getName())){
            type = VideoGridViewAdapter.VideoType.USERS;
        } else if("游戏视频".equals(info.getName())){
            type = VideoGridViewAdapter.VideoType.GAME;
        } else {
            type = VideoGridViewAdapter.VideoType.OTHER;
        }
        VideoGridViewAdapter adapter = new VideoGridViewAdapter(type, mContext, info.getData(), 0);

        viewHolder.gridView.setAdapter(adapter);
        // The listener is replaced on every bind and captures this position's final info and type,
        // so a recycled row never opens the category it showed before.
        viewHolder.hasMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("title",info.getName());
                intent.putExtra("cid",info.getCid());
                intent.putExtra("flag",0);
                intent.setClass(mContext, VideoListActivity.class);
                mContext.startActivity(intent);
                // The generic event is always logged with the category name. The switch then adds
                // a second event for GAME or USERS only, and OTHER adds nothing.
                UMengHelper.onEvent("SUBTABX_CHNY_MORE_CLICK_COUNT",info.getName());
                switch (type) {
                    case GAME:
                        UMengHelper.onEvent("VIDEO_GAMEMORE");
                        break;
                    case USERS:
                        UMengHelper.onEvent("VIDEO_USERSMORE");
                        break;
                    default:
                        break;
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView title;
        GridView gridView;
        View hasMore;
    }

    /**
     * Only skin path "3" or "4" swaps in a rounded background. Any other value, including empty or
     * null, leaves the layout's own background.
     */
    private void skinCompatibility(View view){
        String skinId = SkinEngine.getSkinPath();
        if(!TextUtils.isEmpty(skinId) && "3".equals(skinId)){
            view.setBackgroundResource(R.drawable.xsj_bg_round_skin3_16r);
        }else if(!TextUtils.isEmpty(skinId) && "4".equals(skinId)){
            view.setBackgroundResource(R.drawable.xsj_bg_round_skin4_16r);
        }
    }
}
