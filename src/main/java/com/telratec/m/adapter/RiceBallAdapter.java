package com.telratec.m.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;

/**
 * 我的饭团的三行入口，顺序固定：0 饭团商城，1 我的任务，2 历史记录（FragmentRiceBall 按位置跳转）
 */
public class RiceBallAdapter extends BasicAdapter<String> {

    private int[] icons = {R.drawable.xsj_icon_pack, R.drawable.my_feed_icon, R.drawable.my_message_icon};

    public RiceBallAdapter(Context context) {
        super(context, null);
        add(context.getString(R.string.credit_mall));
        add(context.getString(R.string.my_task));
        add(context.getString(R.string.history_record));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_me_list, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.item_me_icon)).setImageResource(icons[position]);
        ((TextView) convertView.findViewById(R.id.item_me_title)).setText(getItem(position));
        return convertView;
    }
}
