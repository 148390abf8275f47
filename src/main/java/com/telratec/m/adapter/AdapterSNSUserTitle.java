package com.telratec.m.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telratec.basic.BasicAdapter;
import com.telratec.m.component.RoundRectDradable;
import com.telratec.m.model.ModeSNSUserGroup;

import java.util.List;

/**
 * 用户头衔：组名写在组颜色的圆角底上。
 */
public class AdapterSNSUserTitle extends BasicAdapter<ModeSNSUserGroup> {

    public AdapterSNSUserTitle(Context context, List<ModeSNSUserGroup> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModeSNSUserGroup group = getItem(position);
        float density = mContext.getResources().getDisplayMetrics().density;
        TextView title = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        title.setPadding(Math.round(4 * density), Math.round(1 * density), Math.round(4 * density), Math.round(1 * density));
        title.setText(group.user_group_name);
        int color = Color.GRAY;
        // A colour the server sends in a form Color cannot read keeps the grey.
        if (!TextUtils.isEmpty(group.color)) {
            try {
                color = Color.parseColor(group.color);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        RoundRectDradable background = new RoundRectDradable(color, color);
        background.setRadius(Math.round(2 * density));
        title.setBackgroundDrawable(background);
        return title;
    }
}
