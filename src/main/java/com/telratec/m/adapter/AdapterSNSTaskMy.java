/*
 * Binds the user's own tasks into list rows showing the task image, name, publish and receive
 * dates, click, share and income counts, and a control that opens the task's graph page in
 * WebViewActivity. getView reuses a cached ViewHolder per recycled row and rebuilds the texts and
 * handler on every bind.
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
import com.telratec.m.activity.WebViewActivity;
import com.telratec.m.model.TaskInfo;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.SystemUtils;

import java.util.List;

public class AdapterSNSTaskMy extends BasicAdapter<TaskInfo> {
    public AdapterSNSTaskMy(Context context, List<TaskInfo> dataList) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_my, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.release_time = (TextView) convertView.findViewById(R.id.release_time);
            viewHolder.get_time = (TextView) convertView.findViewById(R.id.get_time);
            viewHolder.click_count = (TextView) convertView.findViewById(R.id.click_count);
            viewHolder.share_count = (TextView) convertView.findViewById(R.id.share_count);
            viewHolder.score_count = (TextView) convertView.findViewById(R.id.score_count);
            viewHolder.share_url= convertView.findViewById(R.id.share_url);
            convertView.setTag(viewHolder);
        }
        try {
            FrescoUtils.showImage(viewHolder.icon, info.getPicUrl());
            viewHolder.name.setText(info.getTaskName());
            // publish_time and receive_time are in seconds; multiplying by the long 1000L gives
            // milliseconds without int overflow before the date is formatted.
            viewHolder.release_time.setText(SystemUtils.getDataStryyyyMMDD(info.publish_time * 1000L)+"发布");
            viewHolder.get_time.setText(SystemUtils.getDataStryyyyMMDD(info.receive_time*1000L)+"领取");
            viewHolder.click_count.setText("点击"+info.click_num);
            viewHolder.share_count.setText("分享"+info.share_num);
            // Concatenating with an empty string turns the income count into a CharSequence for
            // setText.
            viewHolder.score_count.setText("" + info.income_num);
            viewHolder.share_url.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page is chosen by the task's graph_id; when GlobalData.DEBUG is set, an
                    // extra debug query flag is added.
                    String url="";
                    if (GlobalData.DEBUG){
                        url="http://tasks.example/zt/spread_task/html/graph.html?debug=true&graph_id="+info.graph_id;
                    }else{
                        url="http://tasks.example/zt/spread_task/html/graph.html?graph_id="+info.graph_id;
                    }
                    WebViewActivity.Launcher(mContext, url, "");
                }
            });
        } catch (Exception e) {
            // If binding throws, both the row handler and the share handler are removed, so a
            // partly bound row opens nothing.
            convertView.setOnClickListener(null);
            viewHolder.share_url.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Views of one task row, kept in the row tag.
     */
    private class ViewHolder {
        SimpleDraweeView icon;
        TextView name;
        TextView release_time;
        TextView get_time;
        TextView click_count;
        TextView share_count;
        TextView score_count;
        View share_url;
    }
}
