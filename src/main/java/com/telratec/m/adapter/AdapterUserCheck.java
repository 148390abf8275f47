/*
 * Renders one cell per ModelCheckDay, such as a grid of calendar days. Cells with a positive day
 * show the number, with one of four backgrounds chosen from isChecked and isSelected. Cells with
 * day 0 or less are blank padding.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.model.ModelCheckDay;

import java.util.List;

public class AdapterUserCheck extends BasicAdapter<ModelCheckDay> {
    public AdapterUserCheck(Context context, List<ModelCheckDay> dataInfoList) {
        super(context, dataInfoList);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ModelCheckDay info = getItem(position);

        ViewHolder viewHolder;
        if (convertView != null && (convertView.getTag() instanceof ViewHolder)) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_check, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(viewHolder);
        }

        if (info.day>0) {
            viewHolder.title.setText(""+info.day);
            // Both flags are tested first; otherwise the isChecked-only branch would catch a day
            // that is both checked and selected.
            if (info.isChecked&&info.isSelected) {
                viewHolder.title.setBackgroundResource(R.drawable.xsj_sns_user_checked_select);
                // Any checked or selected state uses the same text color; only the plain state
                // uses the grey one.
                viewHolder.title.setTextColor(Color.parseColor("#4eccc9"));
            } else if (info.isChecked){
                viewHolder.title.setBackgroundResource(R.drawable.xsj_sns_user_check_checked);
                viewHolder.title.setTextColor(Color.parseColor("#4eccc9"));
            } else if (info.isSelected) {
                viewHolder.title.setBackgroundResource(R.drawable.xsj_sns_user_check_select);
                viewHolder.title.setTextColor(Color.parseColor("#4eccc9"));
            } else {
                viewHolder.title.setBackgroundResource(R.drawable.xsj_sns_user_check_unselect);
                viewHolder.title.setTextColor(Color.parseColor("#555555"));
            }
        } else {
            viewHolder.title.setText("");
            // Padding cells clear both text and background, since a recycled view may still carry
            // a previous day's look.
            viewHolder.title.setBackgroundDrawable(null);
        }
        // Attaching a listener, even an empty one, makes the cell view clickable, so it handles
        // taps itself.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView title;
    }
}
