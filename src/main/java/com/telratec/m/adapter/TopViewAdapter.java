/*
 * Feeds a looping banner of video images. With two or more items getCount reports
 * Integer.MAX_VALUE so the banner can keep sliding, and getItem and getView map any position back
 * into the list with a modulo that also handles negative positions. Each image adjusts its aspect
 * ratio to the loaded picture and, on tap, logs an event tagged with from and dispatches the
 * banner's action.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.model.VideoInfo;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.SNSMessageUtil;

import java.util.List;

public class TopViewAdapter extends BasicAdapter<VideoInfo> {

    /**
     * Tag placed before the video title in the tap event, as "from:title".
     */
    private int from = 0;

    public TopViewAdapter(Context context, List<VideoInfo> data, int from) {
        super(context, data);
        this.from = from;
    }

    /**
     * Zero or one item reports its real size, so a single banner does not loop.
     */
    @Override
    public int getCount() {
        int count;
        int realCount = dataList.size();
        if (realCount == 0) {
            count = 0;
        } else if (realCount == 1) {
            count = 1;
        } else {
            // The number of fake count,loop view should always slide.
            count = Integer.MAX_VALUE;
        }
        return count;
    }

    /**
     * Calls the base getCount, bypassing the looped count returned by this class.
     */
    public int getRealCount() {
        return super.getCount();
    }

    @Override
    public VideoInfo getItem(int position) {
        // wrap the position into the real data range, also for negative positions
        final int count = dataList.size();
        // With 3 items, position 7 maps to 1 and position -1 gives -1 % 3 = -1, then -1 + 3 = 2.
        int newPosition = position % count;
        if (newPosition < 0)
            newPosition += count;
        return dataList.get(newPosition);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SimpleDraweeView v;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_banner, parent, false);
        }
        // Looked up on every call since no holder is cached on the view.
        v = (SimpleDraweeView) convertView.findViewById(R.id.imgView);
        if (!dataList.isEmpty()) {
            int realCount = getRealCount();
            if (realCount > 0) {
                // Wrapped here so the index passed to getItem is already in range.
                position %= realCount;
                if (position < 0) {
                    position += realCount;
                }
            }
            if (position >= 0) {
                final VideoInfo videoInfo = getItem(position);
                String imagePath = videoInfo.getLitPic();
                FrescoUtils.showImage(v, imagePath, new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String s, ImageInfo imageInfo, Animatable animatable) {
                        // The banner's height follows the decoded image, e.g. a 750x300 image
                        // gives a ratio of 2.5.
                        float aspectRatio = (float) imageInfo.getWidth() / imageInfo.getHeight();
                        v.setAspectRatio(aspectRatio);
                    }
                });
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UMengHelper.onEvent("BANNER", from + ":" + videoInfo.getTitle());
                        SNSMessageUtil.dispatchEvent4Banner(mContext, videoInfo);
                    }
                });
            }
        }
        return v;
    }
}
