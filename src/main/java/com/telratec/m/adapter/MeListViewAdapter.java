package com.telratec.m.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.model.MeItemInfo;

import java.util.List;

/**
 * “我的”页的条目列表：图标、标题、红点和右侧角标文字
 */
public class MeListViewAdapter extends BasicAdapter<MeItemInfo> {

    private ListView mListView;

    public MeListViewAdapter(Context context, List<MeItemInfo> data, ListView listView) {
        super(context, data);
        mListView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_me_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_me_icon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.item_me_title);
            viewHolder.tips = (TextView) convertView.findViewById(R.id.item_me_tips);
            viewHolder.redPoint = convertView.findViewById(R.id.red_point);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MeItemInfo info = getItem(position);
        viewHolder.icon.setImageResource(info.getIconRes());
        viewHolder.title.setText(info.getTitle());
        viewHolder.tips.setText(info.getTips());
        viewHolder.tips.setVisibility(TextUtils.isEmpty(info.getTips()) ? View.GONE : View.VISIBLE);
        viewHolder.redPoint.setVisibility(info.isShowRedPoint() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * 更新一行的角标文字和红点；该行正显示时只重绘这一行
     */
    public void updateItem(int index, String tips, boolean showRedPoint) {
        if (index < 0 || index >= getCount()) {
            return;
        }
        MeItemInfo info = getItem(index);
        info.setTips(tips);
        info.setShowRedPoint(showRedPoint);
        int childIndex = index + mListView.getHeaderViewsCount() - mListView.getFirstVisiblePosition();
        View child = mListView.getChildAt(childIndex);
        if (child != null && child.getTag() instanceof ViewHolder) {
            getView(index, child, mListView);
        }
    }

    private class ViewHolder {
        ImageView icon;
        TextView title;
        TextView tips;
        View redPoint;
    }
}
