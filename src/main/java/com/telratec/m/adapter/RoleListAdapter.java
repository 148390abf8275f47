/*
 * Lists roles in rows showing the role name and its server name. Every row shows the same local
 * default portrait through Fresco, and child views are cached in a ViewHolder built with each new
 * row.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.model.RoleInfo;

import java.util.List;

public class RoleListAdapter extends BasicAdapter<RoleInfo> {

    public RoleListAdapter(Context context, List<RoleInfo> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoleInfo roleInfo = getItem(position);

        // A non-null convertView is assumed to be one this adapter inflated, so its tag is cast to
        // ViewHolder without a check.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message_center, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        initializeViews(roleInfo, (ViewHolder) convertView.getTag());

        return convertView;
    }

    private void initializeViews(RoleInfo roleInfo, ViewHolder holder) {

        holder.textTitle.setText(roleInfo.name);
        holder.textDesc.setText(roleInfo.serverName);

        // Builds a local-resource URI whose path is the drawable's resource id, which lets the
        // SimpleDraweeView load the bundled default portrait.
        Uri uri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(R.drawable.default_portrait)).build();
        holder.icon.setImageURI(uri);
    }

    protected class ViewHolder {
        private SimpleDraweeView icon;
        private TextView textTitle;
        private TextView textLevel;
        private TextView textDesc;

        public ViewHolder(View view) {
            icon = (SimpleDraweeView) view.findViewById(R.id.icon);
            textTitle = (TextView) view.findViewById(R.id.text_title);
            textLevel = (TextView) view.findViewById(R.id.level);
            textDesc = (TextView) view.findViewById(R.id.text_desc);
            // The same default portrait is set as the placeholder, so it also shows while the
            // image is loading.
            icon.getHierarchy().setPlaceholderImage(R.drawable.default_portrait);
        }
    }
}
