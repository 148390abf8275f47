package com.telratec.m.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.model.ModeSNSResourcesInfo;
import com.telratec.m.utils.FrescoUtils;

import java.util.List;

/**
 * 帖子图片的缩略图：最多显示maxCount张，每张按aspectRatio（宽/高）显示。
 */
public class AdapterSNSResourcesImage extends BasicAdapter<ModeSNSResourcesInfo> {

    private int maxCount = Integer.MAX_VALUE;
    private float aspectRatio = 1.0f;

    public AdapterSNSResourcesImage(Context context, List<ModeSNSResourcesInfo> data) {
        super(context, data);
    }

    public AdapterSNSResourcesImage(Context context, List<ModeSNSResourcesInfo> data, int maxCount, float aspectRatio) {
        super(context, data);
        this.maxCount = maxCount;
        this.aspectRatio = aspectRatio;
    }

    @Override
    public int getCount() {
        return Math.min(super.getCount(), maxCount);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleDraweeView image;
        if (convertView instanceof SimpleDraweeView) {
            image = (SimpleDraweeView) convertView;
        } else {
            image = new SimpleDraweeView(mContext);
            image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            image.getHierarchy().setPlaceholderImage(R.drawable.xsj_icon_image_default);
        }
        image.setAspectRatio(aspectRatio);
        FrescoUtils.showImage(image, getItem(position).url);
        return image;
    }
}
