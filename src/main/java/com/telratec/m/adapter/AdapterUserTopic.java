/*
 * Lists topics by their feed content text in the channel spread row layout, with the title view
 * always hidden. Tapping a row opens ContentActivity hosting FragmentTopic for that topic and
 * records an analytics event.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.fragment.FragmentTopic;
import com.telratec.m.model.ModeSNSTopic;
import com.telratec.m.umeng.UMengHelper;

import java.util.List;

public class AdapterUserTopic extends BasicAdapter<ModeSNSTopic> {

    public AdapterUserTopic(Context context, List<ModeSNSTopic> dataInfoList) {
        super(context, dataInfoList);
    }

    private class ViewHolder {
        View title;
        TextView title_desc;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ModeSNSTopic info = getItem(position);

        ViewHolder viewHolder;
        if (convertView != null && (convertView.getTag() instanceof ViewHolder)) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_channel_spread, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = convertView.findViewById(R.id.title_text);
            viewHolder.title_desc = (TextView) convertView.findViewById(R.id.title_desc);
            convertView.setTag(viewHolder);
        }
        // Hidden on every bind, because this list shows only the description line.
        viewHolder.title.setVisibility(View.GONE);
        viewHolder.title_desc.setText(info.feed_content);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The topic is handed to the launcher as is, and the event is logged after the
                // launch call.
                ContentActivity.Launcher(mContext, FragmentTopic.class, info);
                UMengHelper.onEvent("PSNINF_Topic");
            }
        });
        return convertView;
    }

    /**
     * Callback taking the tapped view and its row position.
     */
    public interface OnRightItemClickListener {
        void onRightClick(View v, int position);
    }
}
