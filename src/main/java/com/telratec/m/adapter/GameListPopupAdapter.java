/*
 * Binds games to popup rows that each show an icon and a name, and colors exactly the selected
 * row's name in the main blue while all other rows use gray text. The selected row is the one
 * whose game id equals mGameId, or the first row when mGameId is empty; setGameId swaps the id and
 * redraws the list so the highlight moves.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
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

public class GameListPopupAdapter extends BasicAdapter<GameInfo>{
    private String mGameId;

    public GameListPopupAdapter(Context context, List<GameInfo> dataList, String gameId) {
        super(context, dataList);
        mGameId = gameId;
    }

    public void setGameId(String gameId) {
        mGameId = gameId;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GameInfo info = getItem(position);
        ViewHolder viewHolder;
        // The instanceof check makes a recycled view whose tag is not this adapter's holder get
        // inflated afresh instead of failing on the cast.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gamelist_popup, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.game_icon);
            viewHolder.gameName = (TextView) convertView.findViewById(R.id.game_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FrescoUtils.showImage(viewHolder.image, info.getGameIcon());
        viewHolder.gameName.setText(info.getGameName());
        // The gray default is applied on every bind because rows are recycled, so a reused view
        // that was blue would otherwise keep its highlight.
        int color = ContextCompat.getColor(mContext, R.color.text_555555_color);
        // Example: with mGameId empty only position 0 turns blue; with mGameId "12" every row
        // whose game id equals "12" turns blue, and none does if no id matches.
        if ((TextUtils.isEmpty(mGameId) && position == 0) ||
                (!TextUtils.isEmpty(mGameId) && mGameId.equals(info.getGameId()))) {
            color = ContextCompat.getColor(mContext, R.color.main_blue_color);
        }
        viewHolder.gameName.setTextColor(color);
        return convertView;
    }

    private class ViewHolder {
        private SimpleDraweeView image;
        private TextView gameName;
    }
}
