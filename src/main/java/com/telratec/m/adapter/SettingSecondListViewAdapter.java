/*
 * Supplies a fixed two-row settings list, a share-with-friends row followed by an about-us row,
 * both added by the constructor. getView reuses the tagged ViewHolder when it can, sets the label
 * and hides the divider line only on the last row.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;

/**
 * @Class SettingSecondListViewAdapter
 */
public class SettingSecondListViewAdapter extends BasicAdapter<String> {
    public SettingSecondListViewAdapter(Context context) {
        super(context, null);
        add("分享给好友");
        add("关于我们");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (null == convertView) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_setting_second, parent, false);

            viewHolder.text = (TextView) convertView.findViewById(R.id.item_setting_second_text_id);
            viewHolder.lineView = convertView.findViewById(R.id.item_setting_second_line_id);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (!dataList.isEmpty()) {
            viewHolder.text.setText(getItem(position));
            // Both branches run on every bind, so a recycled row that used to be last gets its
            // divider back.
            if (position == (getCount() - 1)) {
                viewHolder.lineView.setVisibility(View.GONE);
            } else {
                viewHolder.lineView.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    private class ViewHolder {
        TextView text;
        View lineView;
    }
}
