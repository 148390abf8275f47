package com.telratec.m.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.telratec.m.model.ModeSNSResourcesInfo;
import com.telratec.m.utils.FrescoUtils;

import java.util.ArrayList;

import me.relex.photodraweeview.PhotoDraweeView;

/**
 * 图片浏览：每页一张可缩放的图片。
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<ModeSNSResourcesInfo> mList;

    public PhotoPagerAdapter(Context context, ArrayList<ModeSNSResourcesInfo> list) {
        mContext = context;
        mList = list == null ? new ArrayList<ModeSNSResourcesInfo>() : list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final PhotoDraweeView image = new PhotoDraweeView(mContext);
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrescoUtils.showImage(image, mList.get(position).url, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                // The decoded size lets the zoomable view fit the picture to the page.
                if (imageInfo != null) {
                    image.update(imageInfo.getWidth(), imageInfo.getHeight());
                }
            }
        });
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
