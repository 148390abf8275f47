package com.telratec.m.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telratec.basic.BasicAdapter;
import com.telratec.m.model.ModeSNS;

import java.util.List;

/**
 * 分享面板的一格：图标加名称，高度为itemH。
 * Items with isShow false are reported as disabled, so GridSupportAdapter leaves them out;
 * isSelected is shown through the icon's selected state (e.g. the 收藏 item).
 */
public class AdapterSNS extends BasicAdapter<ModeSNS> {

    private int itemH;

    public AdapterSNS(Context context, List<ModeSNS> data, int itemH) {
        super(context, data);
        this.itemH = itemH;
    }

    @Override
    public boolean isEnabled(int position) {
        ModeSNS mode = getItem(position);
        // Null and hidden items report as disabled.
        return mode != null && mode.isShow;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes the list ask isEnabled for each position instead of treating every cell as
        // clickable.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            LinearLayout cell = new LinearLayout(mContext);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            // A minimum only: the cell can grow taller than itemH.
            cell.setMinimumHeight(itemH);
            holder = new ViewHolder();
            holder.icon = new ImageView(mContext);
            holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The icon is 55% of the cell height, e.g. itemH 200 px gives a 110 × 110 px icon.
            int iconSize = Math.round(itemH * 0.55f);
            cell.addView(holder.icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            holder.name = new TextView(mContext);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.name.setTextColor(Color.parseColor("#666666"));
            holder.name.setGravity(Gravity.CENTER);
            holder.name.setSingleLine(true);
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The gap above the name is 6% of the cell height, e.g. 12 px for itemH 200.
            nameParams.topMargin = Math.round(itemH * 0.06f);
            cell.addView(holder.name, nameParams);
            cell.setTag(holder);
            convertView = cell;
        }
        ModeSNS mode = getItem(position);
        // mode.id is a drawable resource id.
        holder.icon.setImageResource(mode.id);
        // The selected state lets a selector drawable show the selected icon, e.g. for 收藏.
        holder.icon.setSelected(mode.isSelected);
        holder.name.setText(mode.name);
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
