/*
 * Shows game cards in a RecyclerView that scrolls without end once there are at least two games.
 * Each card shows an icon, a name, a type and size line, an optional recommendation and a reward
 * name. Tapping either the card or its detail button logs an analytics event and opens the game's
 * detail screen with the GameInfo attached.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.m.R;
import com.telratec.m.activity.GameDetailActivity;
import com.telratec.m.model.GameInfo;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.FileUtils;
import com.telratec.m.utils.FrescoUtils;

import java.util.List;

public class GameListAdapter extends RecyclerView.Adapter<GameListAdapter.ViewHolder> {
    private Context context;
    private List<GameInfo> mDataList;

    public GameListAdapter(Context context, List<GameInfo> dataList) {
        this.context = context;
        mDataList = dataList;
    }

    @Override
    public int getItemCount() {
        // With two or more games the count is Integer.MAX_VALUE, so the list never reaches an end,
        // and onBindViewHolder wraps the position back into the data. With zero or one game the
        // real size is used.
        return mDataList.size() < 2 ? mDataList.size() : Integer.MAX_VALUE;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (!mDataList.isEmpty()) {
            // The modulo maps the virtual position to a real item. For example, with 3 games,
            // position 7 gives 7 % 3 = 1 and shows the second game.
            final GameInfo info = mDataList.get(position % mDataList.size());
            if (!TextUtils.isEmpty(info.getGameIcon())) {
                FrescoUtils.showImage(holder.icon, info.getGameIcon());
            } else {
                // Clears the image so a recycled holder does not keep the previous game's icon.
                holder.icon.setImageURI(null);
            }
            holder.title.setText(info.getGameName());

            String sizeText = info.getGameType() + " | " + FileUtils.FormetFileSize(info.getGameSize());
            holder.size.setText(sizeText);

            // The recommendation view is hidden when there is no text, so an empty badge never
            // shows.
            if (!TextUtils.isEmpty(info.getRewardDesc())) {
                holder.recommend.setVisibility(View.VISIBLE);
                holder.recommend.setText(info.getRewardDesc());
            } else {
                holder.recommend.setVisibility(View.GONE);
            }

            holder.desc.setText(info.getRewardName());

            holder.detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickItem(info);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickItem(info);
                }
            });
        }
    }

    /**
     * Records the tap with the game's name as the event value, then opens GameDetailActivity. The
     * GameInfo goes under the "game_info" extra, which is why GameInfo must be Serializable or
     * Parcelable.
     */
    private void onClickItem(GameInfo info) {
        UMengHelper.onEvent("GAME", info.getGameName());

        Intent intent = new Intent();
        intent.putExtra("game_info", info);
        intent.setClass(context, GameDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * Looks up each card's views once when the holder is created, so binding only sets their
     * values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView icon;
        private TextView title;
        private TextView size;
        private TextView desc;
        private TextView recommend;
        private TextView detail;

        public ViewHolder(View view) {
            super(view);
            icon = (SimpleDraweeView) view.findViewById(R.id.icon);
            title = (TextView) view.findViewById(R.id.text_title);
            size = (TextView) view.findViewById(R.id.text_size);
            desc = (TextView) view.findViewById(R.id.text_desc);
            recommend = (TextView) view.findViewById(R.id.text_recommend);
            detail = (TextView) view.findViewById(R.id.text_detail);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_list, parent, false);
        return new ViewHolder(view);
    }
}
