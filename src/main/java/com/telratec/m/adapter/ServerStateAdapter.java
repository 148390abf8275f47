/*
 * Shows ZoneInfo names in the item_server_state layout with the status text hidden, and highlights
 * one row as selected. setSelectItem stores the selected position, and getView marks the matching
 * row checked with the selection background and every other row unchecked and transparent.
 * setSelectItem does not call notifyDataSetChanged, so a new selection appears only once the rows
 * are bound again.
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
import com.telratec.m.component.CheckTextView;
import com.telratec.m.model.ZoneInfo;

import java.util.List;

/**
 * @note 服务器列表
 * @Class ServerStateAdapter
 */
public class ServerStateAdapter extends BasicAdapter<ZoneInfo> {
    private ViewHodler mViewHodler;
    /**
     * Defaults to 0, so the first zone is highlighted until setSelectItem is called.
     */
    private int mSelectPosition = 0;

    public ServerStateAdapter(Context context, List<ZoneInfo> serverInfos) {
        super(context, serverInfos);
    }

    /**
     * 设置选择项
     *
     * @param position
     */
    public void setSelectItem(int position) {
        mSelectPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView != null &&
                convertView.getTag() instanceof ViewHodler) {
            mViewHodler = (ViewHodler) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_server_state,
                    parent, false);

            mViewHodler = new ViewHodler();

            mViewHodler.serverName = (CheckTextView) convertView.findViewById(R.id.item_server_name_text);
            mViewHodler.serverState = (TextView) convertView.findViewById(R.id.item_server_state_text);
            // The status text is hidden once at inflation; zone rows show no status.
            mViewHodler.serverState.setVisibility(View.GONE);
            convertView.setTag(mViewHodler);
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        ZoneInfo zoneInfo = getItem(position);

        if (null != zoneInfo) {
            mViewHodler.serverName.setText(zoneInfo.getZone());
            // Both branches set the check state and the background, so a recycled row never keeps
            // a stale highlight.
            if (mSelectPosition == position) {
                mViewHodler.serverName.setChecked(true);
                convertView.setBackgroundResource(R.drawable.item_icon_sel);
            } else {
                mViewHodler.serverName.setChecked(false);
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        return convertView;
    }

    public static class ViewHodler {
        public CheckTextView serverName;
        public TextView serverState;
    }
}
