/*
 * Lists games with an icon loaded through Fresco and a name, reading both through the GameInfo
 * getters on each bind.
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
import com.telratec.m.model.GameInfo;
import com.telratec.m.utils.FrescoUtils;

import java.util.List;

public class AdapterUserPropertyGame extends BasicAdapter<GameInfo> {

    public AdapterUserPropertyGame(Context context, List<GameInfo> dataList) {
        super(context, dataList);
    }

    private class ViewHolder {
        private SimpleDraweeView image;
        private TextView gameName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final GameInfo info = getItem(position);

        ViewHolder viewHolder;
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gamelist_user_property_game, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.game_icon);
            viewHolder.gameName = (TextView) convertView.findViewById(R.id.game_name);

            convertView.setTag(viewHolder);
        }
        // The icon is reloaded on every bind, so a recycled row shows this game's icon, not the
        // previous one.
        FrescoUtils.showImage(viewHolder.image, info.getGameIcon());

        viewHolder.gameName.setText(info.getGameName());
        // Color comes from resources on each bind, keeping all rows the same.
        int color = mContext.getResources().getColor(R.color.text_555555_color);

        viewHolder.gameName.setTextColor(color);
        return convertView;
    }
}
