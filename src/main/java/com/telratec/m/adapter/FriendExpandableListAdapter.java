/*
 * Shows friends in an expandable list, with one header per friend group and one row per friend.
 * Each header shows the number of online friends over the group's total, and each row shows online
 * or offline. Both views treat everyone as offline when SystemUtils reports no network. Tapping a
 * friend checks the login first and then opens the chat screen with the current role and that
 * friend.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.fragment.ChatRoleInfo;
import com.telratec.m.fragment.FragmentChat;
import com.telratec.m.model.RoleFriendGroup;
import com.telratec.m.model.RoleFriendInfo;
import com.telratec.m.model.RoleInfo;
import com.telratec.m.utils.SystemUtils;

import java.util.List;

public class FriendExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<RoleFriendGroup> dataList;
    /**
     * The local player's role. It is passed with the tapped friend to build the chat target.
     */
    private RoleInfo mRoleInfo;

    public FriendExpandableListAdapter(Context context, List<RoleFriendGroup> dataList, RoleInfo roleInfo) {
        this.context = context;
        this.dataList = dataList;
        mRoleInfo = roleInfo;
    }

    @Override
    public int getGroupCount() {
        return dataList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for an empty list or a null group, so the list does not read a child count
        // from a missing group.
        return dataList.isEmpty()||dataList.get(groupPosition)==null?0:dataList.get(groupPosition).getChildCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return dataList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_group, parent, false);
        }
        ImageView indicator = (ImageView) convertView.findViewById(R.id.indicator);
        TextView textName = (TextView)convertView.findViewById(R.id.group_name);
        TextView textNum = (TextView)convertView.findViewById(R.id.text_number);
        if (isExpanded){
            indicator.setImageResource(R.drawable.friend_indicator_open);
        }else {
            indicator.setImageResource(R.drawable.friend_indicator_close);
        }

        RoleFriendGroup rfg = (RoleFriendGroup) getGroup(groupPosition);
        textName.setText(rfg.getGroup());
        // Without a network the online count is forced to 0. For example, a group with 3 of 10
        // friends online shows "3/10" when connected and "0/10" when not.
        int onlineCount = 0;
        if (SystemUtils.isNetworkAvailable()){
            onlineCount = rfg.getOnlineCount();
        }
        String numText = onlineCount + "/" + rfg.getChildCount();
        textNum.setText(numText);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_child, parent, false);
        }

        TextView textName = (TextView) convertView.findViewById(R.id.text_name);
        TextView textState = (TextView) convertView.findViewById(R.id.text_state);
        RoleFriendGroup rfg = (RoleFriendGroup) getGroup(groupPosition);
        final RoleFriendInfo rfi = rfg.getChild(childPosition);
        textName.setText(rfi.name);
        // A friend shows as online only when both the network check and the friend's own online
        // flag are true. Otherwise the row falls back to offline in grey.
        if (SystemUtils.isNetworkAvailable() && rfi.isOnline()){
            textState.setText(context.getString(R.string.online));
            textState.setTextColor(ContextCompat.getColor(context,R.color.main_blue_color));
        }else {
            textState.setText(context.getString(R.string.offline));
            textState.setTextColor(ContextCompat.getColor(context,R.color.text_aaaaaa_color));
        }


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat screen opens only if checkLogin returns true. Otherwise the tap does
                // nothing more here.
                if (LoginActivity.checkLogin(context, null)){
                    // The chat target pairs this player's role with the tapped friend, and the
                    // third argument is 0L.
                    ChatRoleInfo chatRoleInfo = new ChatRoleInfo(mRoleInfo, rfi, 0L);
                    ContentActivity.Launcher(context, FragmentChat.class, chatRoleInfo);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
