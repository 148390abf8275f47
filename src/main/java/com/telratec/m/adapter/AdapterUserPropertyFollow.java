/*
 * Lists users with an avatar and name. Tapping the avatar flips lockTag on the user model and
 * redraws the list, and lockTag decides whether two selection overlays are shown. Because the
 * selection lives on the model rather than the view, it survives row recycling, and whoever holds
 * the list can read which users are selected.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.model.ModeSNSUser;
import com.telratec.m.utils.FrescoUtils;

import java.util.List;

public class AdapterUserPropertyFollow extends BasicAdapter<ModeSNSUser> {

    public AdapterUserPropertyFollow(Context context, List<ModeSNSUser> dataList) {
        super(context, dataList);
    }

    private class ViewHolder {
        private SimpleDraweeView image;
        private TextView gameName;
        private View select_tag;
        private View select_mark;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ModeSNSUser info = getItem(position);

        ViewHolder viewHolder;
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gamelist_user_property_follow, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.icon);
            viewHolder.gameName = (TextView) convertView.findViewById(R.id.name);
            viewHolder.select_tag = convertView.findViewById(R.id.select_tag);
            viewHolder.select_mark = convertView.findViewById(R.id.select_mark);

            convertView.setTag(viewHolder);
        }
        FrescoUtils.showImage(viewHolder.image, info.avatar_middle);

        // Both overlays are hidden first because a recycled row may still have them visible from
        // another user.
        viewHolder.select_tag.setVisibility(View.GONE);
        viewHolder.select_mark.setVisibility(View.GONE);

        if (info.lockTag) {
            viewHolder.select_mark.setVisibility(View.VISIBLE);
            viewHolder.select_tag.setVisibility(View.VISIBLE);
        }

        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mutates the shared model directly; notifyDataSetChanged then rebinds every
                // visible row so the overlays match the new value.
                info.lockTag = !info.lockTag;
                notifyDataSetChanged();
            }
        });

        viewHolder.gameName.setText(info.uname);
        // Name color is reapplied on each bind so every row uses the same resource color.
        int color = mContext.getResources().getColor(R.color.text_555555_color);

        viewHolder.gameName.setTextColor(color);
        return convertView;
    }
}
