/*
 * Renders a list of chat channels, one row per channel, showing the peer role name, a preview of
 * the last message, its time, an unread badge and an icon, and opens a chat screen when a row is
 * tapped. getView inflates or reuses a row, fills it through initializeViews, then attaches a
 * click handler that builds a ChatRoleInfo from the row's channel and the RoleInfo given to the
 * constructor. removeTong drops the first channel whose type is 1.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeLinearLayout;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.controller.GameMsgController;
import com.telratec.m.dao.ChatChannelData;
import com.telratec.m.fragment.ChatRoleInfo;
import com.telratec.m.fragment.FragmentChat;
import com.telratec.m.model.ChatMsgModel;
import com.telratec.m.model.RoleFriendInfo;
import com.telratec.m.model.RoleInfo;
import com.telratec.m.model.TongInfo;
import com.telratec.m.utils.DateUtils;

import java.util.Date;
import java.util.List;

public class RoleMessageAdapter extends BasicAdapter<ChatChannelData> {
    /**
     * Role the current user chats as; it is passed as is into each ChatRoleInfo built when a row
     * is tapped.
     */
    private RoleInfo mRoleInfo;

    public RoleMessageAdapter(Context context, List<ChatChannelData> dataList, RoleInfo info) {
        super(context, dataList);
        mRoleInfo = info;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // The ViewHolder is kept in the row's tag, so a recycled row skips the findViewById
        // lookups.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_player_message, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        initializeViews(position, viewHolder);

        // A new listener is set on every bind, so a recycled row opens the channel at its current
        // position, not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until LoginActivity.checkLogin passes.
                if (!LoginActivity.checkLogin(mContext, null)) {
                    return;
                }

                ChatChannelData channelData = getItem(position);
                RoleFriendInfo rfi = new RoleFriendInfo();
                rfi.name = channelData.getDstRoleName();
                rfi.serverid = channelData.getDstServerId();
                // Only the name and server id identify the peer; roleid is left at 0.
                rfi.roleid = 0;
                TongInfo tongInfo = GameMsgController.newInstance().getTongInfo();
                long chatId = 0;
                // When GameMsgController reports that this name and server are the tong, the chat
                // uses the tong's channel id; otherwise chatId stays 0.
                if (GameMsgController.newInstance().isTong(channelData.getDstRoleName(),
                        channelData.getDstServerId())) {
                    chatId = tongInfo.channelid;
                }
                ChatRoleInfo info = new ChatRoleInfo(mRoleInfo, rfi, chatId);
                ContentActivity.Launcher(mContext, FragmentChat.class, info);
            }
        });

        return convertView;
    }

    private void initializeViews(int position, ViewHolder viewHolder) {
        ChatChannelData channelInfo = getItem(position);
        viewHolder.textTitle.setText(channelInfo.getDstRoleName());

        // The stored last message is a JSON array of ChatMsgModel; if parsing throws, the list
        // stays null and the preview is cleared below.
        List<ChatMsgModel> msgModelList = null;
        try {
            msgModelList = new Gson().fromJson(channelInfo.getLastestMsg(),
                    new TypeToken<List<ChatMsgModel>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // only text messages (type 1) are previewed
        if (null != msgModelList && !msgModelList.isEmpty() && msgModelList.get(0).type == 1) {
            String text = msgModelList.get(0).data.text;
            viewHolder.textDesc.setText(text);
            viewHolder.textDesc.setVisibility(View.VISIBLE);
        } else {
            viewHolder.textDesc.setText("");
        }

        // A last date of 0 or less means no message time is known, so the time text is blanked.
        if (channelInfo.getLastestDate() > 0) {
            viewHolder.textTime.setText(DateUtils.getTimestampString(new Date(channelInfo.getLastestDate())));
        } else {
            viewHolder.textTime.setText("");
        }

        long unreadCount = channelInfo.getUnreadCount();
        if (unreadCount > 0) {
            viewHolder.badgeView.showCirclePointBadge();
            // Counts of 100 or more collapse to "99+": a count of 42 shows "42", and 150 shows
            // "99+".
            if (unreadCount < 100) {
                viewHolder.badgeView.showTextBadge("" + unreadCount);
            } else {
                viewHolder.badgeView.showTextBadge("99+");
            }
        } else {
            viewHolder.badgeView.hiddenBadge();
        }

        // Type 1 channels get the gang message icon and hide the description line when they have
        // no stored message; other channels get the default portrait. Both icons are local
        // resource URIs built from the drawable id for the drawee view.
        if (channelInfo.getType() == 1) {
            Uri uri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                    .path(String.valueOf(R.drawable.icon_gang_msg)).build();
            viewHolder.icon.setImageURI(uri);

            if (TextUtils.isEmpty(channelInfo.getLastestMsg())) {
                viewHolder.textDesc.setVisibility(View.GONE);
            }
        } else {
            Uri uri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                    .path(String.valueOf(R.drawable.default_portrait)).build();
            viewHolder.icon.setImageURI(uri);
        }
    }

    public void removeTong() {
        // Only the first type 1 channel is removed; the return right after delete ends the loop,
        // so iteration does not continue after the removal.
        for (ChatChannelData channelData : dataList) {
            if (channelData.getType() == 1) {
                delete(channelData);
                return;
            }
        }
    }

    /**
     * Child views of one row, found once when the layout is inflated.
     */
    protected class ViewHolder {
        private BGABadgeLinearLayout badgeView;
        private SimpleDraweeView icon;
        private TextView textTitle;
        private TextView textLevel;
        private TextView textDesc;
        private TextView textTime;

        public ViewHolder(View view) {
            badgeView = (BGABadgeLinearLayout) view.findViewById(R.id.icon_ll);
            icon = (SimpleDraweeView) view.findViewById(R.id.icon);
            textTitle = (TextView) view.findViewById(R.id.text_title);
            textLevel = (TextView) view.findViewById(R.id.level);
            textDesc = (TextView) view.findViewById(R.id.text_desc);
            textTime = (TextView) view.findViewById(R.id.text_time);
        }
    }
}
