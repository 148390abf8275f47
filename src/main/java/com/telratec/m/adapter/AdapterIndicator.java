package com.telratec.m.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirara.view.indicator.Indicator;
import com.telratec.m.model.ModeSNSUserGroup;

import java.util.List;

/**
 * 用户组标签：每个标签是显示组名的TextView，颜色由OnTransitionTextListener设置。
 */
public class AdapterIndicator extends Indicator.IndicatorAdapter {

    private Context mContext;
    private List<ModeSNSUserGroup> mList;

    public AdapterIndicator(Context context, List<ModeSNSUserGroup> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView is reused only if it is a TextView.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        // Style is set on every call, so a reused tab loses the colors of its previous position.
        // The transition listener then recolors it.
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(Color.BLACK);
        // Throws if getCount reported a null list as zero and this is called anyway.
        textView.setText(mList.get(position).user_group_name);
        return textView;
    }
}
