/*
 * Adapts a list of ServerInfo into rows of the item_server_state layout, each showing the server
 * name and a status label whose text and color depend on the status code. getView reuses a row
 * only when its tag holds a ViewHodler; otherwise it inflates a row, styles the name text once and
 * stores the holder in the tag.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.model.ServerInfo;

import java.util.List;

/**
 * @note 服务器列表适配器(右)
 * @Class ServerRightStateAdapter
 */
public class ServerRightStateAdapter extends BasicAdapter<ServerInfo> {
    /**
     * Holds the holder of the row being bound; getView overwrites it on every call before using
     * it.
     */
    private ViewHodler mViewHodler;

    public ServerRightStateAdapter(Context context, List<ServerInfo> serverInfos) {
        super(context, serverInfos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The instanceof check also covers a recycled view whose tag is not a ViewHodler, in which
        // case a fresh row is inflated.
        if (null != convertView && convertView.getTag() instanceof ViewHodler) {
            mViewHodler = (ViewHodler) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_server_state, parent, false);

            mViewHodler = new ViewHodler();

            mViewHodler.serverName = (TextView) convertView.findViewById(R.id.item_server_name_text);
            mViewHodler.serverState = (TextView) convertView.findViewById(R.id.item_server_state_text);
            mViewHodler.bottomLine = convertView.findViewById(R.id.item_server_bottom_line);

            // The name's color and 16sp size are set only at inflation; bound data never changes
            // them.
            mViewHodler.serverName.setTextColor(0xFF333333);
            mViewHodler.serverName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            convertView.setTag(mViewHodler);
        }

        ServerInfo serverinfo = getItem(position);

        // A null item leaves the row showing whatever a recycled view last held.
        if (null != serverinfo) {
            mViewHodler.serverName.setText(serverinfo.getServer());
            // Codes 0 and 1 share the green color, 2 is red and 3 is grey; any other code keeps
            // the label and color that a reused row already had.
            switch (serverinfo.getStatus()) {
            case 0: // 推荐
                mViewHodler.serverState.setText(R.string.recommend);
                mViewHodler.serverState.setTextColor(0xFF60BF00);
                break;
            case 1: // 畅通
                mViewHodler.serverState.setText(R.string.unblock);
                mViewHodler.serverState.setTextColor(0xFF60BF00);
                break;
            case 2: // 火爆
                mViewHodler.serverState.setText(R.string.full);
                mViewHodler.serverState.setTextColor(0xFFD52114);
                break;
            case 3: // 维护
                mViewHodler.serverState.setText(R.string.maintain);
                mViewHodler.serverState.setTextColor(0xFFBFBFBF);
                break;
            default:
                break;
            }
        }
        return convertView;
    }

    /**
     * Plain holder kept in the row tag; bottomLine is looked up at inflation, but getView does not
     * change it.
     */
    public static class ViewHodler {
        public TextView serverName;
        public TextView serverState;
        public View bottomLine;
    }
}
