/*
 * Binds available tasks into list rows showing the image, name, a shared or unshared tag, the
 * share and click rewards, the participant count and the remaining days. Tapping a row opens a
 * DialogSNSTaskGet for that task. Views are cached per recycled row in a ViewHolder.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.model.TaskInfo;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.widget.DialogSNSTaskGet;

import java.util.List;

public class AdapterSNSTaskTime extends BasicAdapter<TaskInfo> {
    public AdapterSNSTaskTime(Context context, List<TaskInfo> dataList) {
        super(context, dataList);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TaskInfo info = getItem(position);
        final ViewHolder viewHolder;
        // A recycled row is reused only if its tag is this adapter's holder; otherwise the row is
        // inflated and its views looked up once.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_time, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.tag = (TextView) convertView.findViewById(R.id.tag);
            viewHolder.gains_1 = (TextView) convertView.findViewById(R.id.gains_1);
            viewHolder.involvement = (TextView) convertView.findViewById(R.id.involvement);
            viewHolder.gains_2 = (TextView) convertView.findViewById(R.id.gains_2);
            viewHolder.surplus_day = (TextView) convertView.findViewById(R.id.surplus_day);
            convertView.setTag(viewHolder);
        }
        try {
            FrescoUtils.showImage(viewHolder.icon, info.getPicUrl());
            viewHolder.name.setText(info.getTaskName());
            // share_status 0 means not yet shared and gets a fixed red tag; any other value gets
            // the theme color. Both the text and the color are set in each branch because recycled
            // rows keep the previous row's values.
            if (info.share_status == 0) {
                viewHolder.tag.setText("未分享");
                viewHolder.tag.setBackgroundColor(Color.parseColor("#be2223"));
            } else {
                viewHolder.tag.setText("已分享");
                viewHolder.tag.setBackgroundColor(mContext.getResources().getColor(R.color.xsj_theme));
            }
            // Rewards are shown with a leading plus sign through string concatenation, e.g. a
            // share reward of 5 becomes +5.
            viewHolder.gains_1.setText("+" + info.reward.share);
            viewHolder.involvement.setText(info.accept_num+"人参与");
            viewHolder.gains_2.setText("+" + info.reward.click);
            viewHolder.surplus_day.setText(info.days);
            // The dialog receives this row's TaskInfo, captured as final for the listener.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final DialogSNSTaskGet dialog = new DialogSNSTaskGet(mContext, info);
                    dialog.show();
                }
            });
        } catch (Exception e) {
            // If binding throws, the row click is cleared, so no dialog opens for that row.
            convertView.setOnClickListener(null);
        }
        return convertView;
    }

    private class ViewHolder {
        SimpleDraweeView icon;
        TextView name;
        TextView tag;
        TextView gains_1;
        TextView involvement;
        TextView gains_2;
        TextView surplus_day;
    }
}
