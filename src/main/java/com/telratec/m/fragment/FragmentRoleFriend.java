/*
 * Shows a game role's friends in an expandable list grouped by friend group and keeps it current
 * from game messages. onCreate registers this fragment with GameMsgController for add_friend,
 * update_friend, del_friend and move_friend, requests the friend list for the role's id and joins
 * EventBus; onDestroy undoes all of it. onReceiveMessage changes mRoleFriendGroup in place and
 * calls notifyDataSetChanged. The adapter built in initView holds that same list, so it sees every
 * change. Network state events only redraw the list.
 */
package com.telratec.m.fragment;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.adapter.FriendExpandableListAdapter;
import com.telratec.m.controller.ChatMsgReceiver;
import com.telratec.m.controller.GameMsgController;
import com.telratec.m.event.EventNetState;
import com.telratec.m.model.MoveFreiendModel;
import com.telratec.m.model.RoleFriendGroup;
import com.telratec.m.model.RoleFriendInfo;
import com.telratec.m.model.RoleInfo;
import com.telratec.m.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.LinkedList;
import java.util.TreeSet;

public class FragmentRoleFriend extends BasicFragment implements ChatMsgReceiver.OnReceiveMsgListener {

    private RoleInfo mRoleInfo;
    private TreeSet treeSet;
    private ExpandableListView mExpandableListView;
    private LinkedList<RoleFriendGroup> mRoleFriendGroup;
    private FriendExpandableListAdapter mExpandableListAdapter;

    public static FragmentRoleFriend newInstance(RoleInfo roleInfo) {
        Bundle args = new Bundle();
        args.putSerializable("arguments", roleInfo);
        FragmentRoleFriend fragment = new FragmentRoleFriend();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The RoleInfo must be in the arguments before onCreate, since its id is needed for the
        // friend-list request below.
        mRoleInfo = (RoleInfo) getArguments().getSerializable("arguments");
        GameMsgController.newInstance().addOnReceiveMsgListener("add_friend", this);
        GameMsgController.newInstance().addOnReceiveMsgListener("update_friend", this);
        GameMsgController.newInstance().addOnReceiveMsgListener("del_friend", this);
        GameMsgController.newInstance().addOnReceiveMsgListener("move_friend", this);
        GameMsgController.newInstance().getRoleFriendList(mRoleInfo.id);
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_role_friend;
    }

    @Override
    protected void initView() {
        mExpandableListView = (ExpandableListView) parentView.findViewById(R.id.expandable_listview);
        // A list that already exists is kept, so the adapter gets the same instance that
        // onReceiveMessage edits; only a missing one is replaced with an empty list.
        if(mRoleFriendGroup==null) {
            mRoleFriendGroup = new LinkedList<>();
        }
        mExpandableListAdapter = new FriendExpandableListAdapter(getActivity(), mRoleFriendGroup, mRoleInfo);
        mExpandableListView.setAdapter(mExpandableListAdapter);
        mExpandableListView.expandGroup(0);
        // The empty view shows while the adapter has no groups.
        mExpandableListView.setEmptyView(parentView.findViewById(R.id.empty));
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GameMsgController.newInstance().removeOnReceiveMsgListener("add_friend", this);
        GameMsgController.newInstance().removeOnReceiveMsgListener("update_friend", this);
        GameMsgController.newInstance().removeOnReceiveMsgListener("del_friend", this);
        GameMsgController.newInstance().removeOnReceiveMsgListener("move_friend", this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns true for the four registered actions and false for any other, after updating the
     * groups and refreshing the list.
     */
    @Override
    public boolean onReceiveMessage(String action, Object msg, long reqid) {
        LogUtils.d("onReceiveMessage:" + action);
        switch (action) {
            case "add_friend":
                RoleFriendInfo rfi = (RoleFriendInfo) msg;
                boolean inGroup = false;
                // Group names are matched with equals; a friend whose group exists is added to it,
                // and the search stops at the first match.
                for (RoleFriendGroup rfg : mRoleFriendGroup) {
                    if (rfg.getGroup().equals(rfi.group)) {
                        inGroup = true;
                        rfg.addChild(rfi);
                        break;
                    }
                }
                // A friend in a group not seen yet starts a new group, and the list is re-sorted
                // with RoleFriendGroup's own ordering; adding to an existing group does not
                // re-sort.
                if (!inGroup) {
                    RoleFriendGroup rfg = new RoleFriendGroup(rfi);
                    mRoleFriendGroup.add(rfg);
                    Collections.sort(mRoleFriendGroup);
                }
                mExpandableListAdapter.notifyDataSetChanged();
                return true;
            case "update_friend":
                RoleFriendInfo uprfi = (RoleFriendInfo) msg;
                // An update or delete whose group is not found changes nothing, but the adapter is
                // still notified.
                for (RoleFriendGroup rfg : mRoleFriendGroup) {
                    if (rfg.getGroup().equals(uprfi.group)) {
                        rfg.updateChild(uprfi);
                        break;
                    }
                }
                mExpandableListAdapter.notifyDataSetChanged();
                return true;
            case "del_friend":
                RoleFriendInfo delrfi = (RoleFriendInfo) msg;
                for (RoleFriendGroup rfg : mRoleFriendGroup) {
                    if (rfg.getGroup().equals(delrfi.group)) {
                        rfg.removeChild(delrfi);
                        break;
                    }
                }
                mExpandableListAdapter.notifyDataSetChanged();
                return true;
            case "move_friend":
                MoveFreiendModel moveFreiendModel = (MoveFreiendModel) msg;
                for (RoleFriendGroup rfg : mRoleFriendGroup) {
                    // A move goes to the group named by src_group, which receives the whole move
                    // model through updateChild.
                    if (rfg.getGroup().equals(moveFreiendModel.src_group)) {
                        rfg.updateChild(moveFreiendModel);
                        break;
                    }
                }
                mExpandableListAdapter.notifyDataSetChanged();
                return true;
        }
        return false;
    }

    /**
     * The event's fields are not read; the adapter is only told to redraw its rows.
     */
    public void onEvent(EventNetState event) {//断网状态更新
        mExpandableListAdapter.notifyDataSetChanged();
    }
}
