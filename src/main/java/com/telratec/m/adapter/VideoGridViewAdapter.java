/*
 * Binds video tiles showing a thumbnail, a title and a source line, and opens the video on tap.
 * Tile size comes from the screen width: items with cid "103" are drawn full width with an overlay
 * and a play icon, others at half width for two columns. The flag given to the constructor decides
 * whether a tap opens the video's URL in WebViewActivity or starts VideoPlayerActivity, and the
 * VideoType decides which analytics event is logged.
 */
package com.telratec.m.adapter;

import android.content.Context;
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
import com.telratec.m.activity.WebViewActivity;
import com.telratec.m.model.VideoInfo;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.DensityUtil;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.SystemUtils;

import java.util.List;

public class VideoGridViewAdapter extends BasicAdapter<VideoInfo> {

    /**
     * GAME and USERS each log their own event on tap; OTHER logs none.
     */
    public enum VideoType{
        GAME, USERS, OTHER
    }

    /**
     * 1 opens the item's URL in WebViewActivity; any other value launches VideoPlayerActivity with
     * the item.
     */
    private int mFlag;

    private VideoType mVideoType;

    public VideoGridViewAdapter(VideoType type, Context context, List<VideoInfo> videoList, int flag) {
        super(context, videoList);
        this.mFlag = flag;
        mVideoType = type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final VideoInfo videoInfo = getItem(position);

        ViewHolder viewHolder = null;

        // A view whose tag is not this adapter's ViewHolder is inflated anew, so the cast on the
        // reuse path cannot fail.
        if (convertView == null || !(convertView.getTag() instanceof  ViewHolder)) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video_gridview,  parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.hitplay_item_image_id);
            viewHolder.title = (TextView) convertView.findViewById(R.id.hitplay_item_title_id);
            viewHolder.from = (TextView) convertView.findViewById(R.id.hitplay_item_from_id);
            viewHolder.tranparentLayer = (ImageView) convertView.findViewById(R.id.hit_item_transparent_layer);
            viewHolder.palyerIcon = (ImageView) convertView.findViewById(R.id.hit_item_play_icon);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // An empty thumbnail path skips image loading altogether.
        if (!TextUtils.isEmpty(videoInfo.getLitPic()))
        {
            String imagePath;
            // A path containing "http" anywhere is used as is; any other path is treated as
            // relative and prefixed with a fixed base address.
            if ( videoInfo.getLitPic().indexOf("http") == -1 ) {
                imagePath = "http://api.app.example/" + videoInfo.getLitPic();
            } else {
                imagePath = videoInfo.getLitPic();
            }
            viewHolder.image.setAspectRatio(1.41f);
            FrescoUtils.showImage(viewHolder.image, imagePath);
        }

        ViewGroup.LayoutParams params = viewHolder.image.getLayoutParams();
        // Full-width case: on a 1080 px screen the image gets 1080 x 604 (1080 * 0.56 = 604.8,
        // truncated), and the overlay and play icon get the same params so they cover it exactly.
        if (videoInfo.getCid().equals("103")) {
            int screenWidth = SystemUtils.getDisplayWidth(mContext);
            params.width = screenWidth;
            params.height = (int) (params.width * 0.56);
            viewHolder.image.setLayoutParams(params);
            if(videoInfo.getCid().equals("103")) {
                viewHolder.tranparentLayer.setLayoutParams(params);
                viewHolder.tranparentLayer.setVisibility(View.VISIBLE);
                viewHolder.palyerIcon.setLayoutParams(params);
                viewHolder.palyerIcon.setVisibility(View.VISIBLE);
            }
        } else {
            // Two columns with 28dp of total spacing removed: if 28dp is 84 px on a 1080 px
            // screen, width is (1080 - 84) / 2 = 498 and height 498 * 0.7078 = 352.
            int width = (SystemUtils.getDisplayWidth(mContext) - DensityUtil.dip2px(mContext, 28)) / 2;
            params.width = width;
            params.height = (int) (params.width * 0.7078);
            viewHolder.image.setLayoutParams(params);
        }
        viewHolder.title.setText(videoInfo.getTitle());
        // The source line is the video's from value after a fixed label.
        String fromContent = "来源：" + videoInfo.getFrom();
        viewHolder.from.setText(fromContent);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The item is fetched again by position when the tap happens.
                VideoInfo videoInfo = getItem( position );
                if ( mFlag == 1 ) {
                    WebViewActivity.Launcher( mContext, videoInfo.getUrl(), videoInfo.getTitle());
                } else {
                    VideoPlayerActivity.Launcher( mContext, videoInfo);
                }
                switch (mVideoType) {
                    case GAME:
                        UMengHelper.onEvent("VIDEO_GAME");
                        break;
                    case USERS:
                        UMengHelper.onEvent("VIDEO_USERS");
                        break;
                    case OTHER:
                        break;
                }
            }
        });

        return  convertView;
    }


    private class ViewHolder {
        SimpleDraweeView image;
        TextView title;
        TextView from;
        ImageView tranparentLayer;
        ImageView palyerIcon;
    }

}
