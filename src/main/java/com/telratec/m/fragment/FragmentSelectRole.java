/*
 * Lets the user pick another game role and switch to it, driven by replies from GameMsgController.
 * onCreate subscribes to four reply actions and onDestroy removes them. The role-list reply
 * flattens each server's roles into mRoleInfoList and leaves out the current role. mRoleInfo first
 * holds the account's current role and is then overwritten by the tapped row, so the login and
 * save steps act on the user's choice. A tap disables further taps until a reply either opens
 * FragmentGamePlayer or restores the click listener.
 */
package com.telratec.m.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telratec.basic.BasicFragment;
import com.telratec.basic.BasicFragmentActivity;
import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.adapter.RoleListAdapter;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.controller.ChatMsgReceiver;
import com.telratec.m.controller.GameMsgController;
import com.telratec.m.model.AccountInfo;
import com.telratec.m.model.RetCodeModel;
import com.telratec.m.model.RoleData;
import com.telratec.m.model.RoleInfo;
import com.telratec.m.model.RoleListInfo;
import com.telratec.m.model.RolelistModel;
import com.telratec.m.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentSelectRole extends BasicFragment implements View.OnClickListener,
        ChatMsgReceiver.OnReceiveMsgListener, AdapterView.OnItemClickListener {

    private ListView listview;
    private RoleListAdapter mListViewAdapter;
    /**
     * Shared by the list filter, onItemClick and the logout and login replies; it may be null, and
     * the filter checks for that.
     */
    private RoleInfo mRoleInfo;
    private List<RoleInfo> mRoleInfoList;

    public static FragmentSelectRole newInstance() {
        return new FragmentSelectRole();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same four actions are removed in onDestroy, and an action added here without its
        // removal would leave this fragment registered.
        GameMsgController.newInstance().addOnReceiveMsgListener("result_login_account", this);
        GameMsgController.newInstance().addOnReceiveMsgListener("result_get_account_role_list", this);
        GameMsgController.newInstance().addOnReceiveMsgListener("result_login_role", this);
        GameMsgController.newInstance().addOnReceiveMsgListener("result_logout_role", this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GameMsgController.newInstance().removeOnReceiveMsgListener("result_login_account", this);
        GameMsgController.newInstance().removeOnReceiveMsgListener("result_get_account_role_list", this);
        GameMsgController.newInstance().removeOnReceiveMsgListener("result_login_role", this);
        GameMsgController.newInstance().removeOnReceiveMsgListener("result_logout_role", this);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_message_center;
    }

    @Override
    protected void initView() {
        parentView.findViewById(R.id.backview_id).setOnClickListener(this);
        ((TextView) parentView.findViewById(R.id.top_title_text)).setText(getString(R.string.select_game_player));
        listview = (ListView) parentView.findViewById(R.id.listview);
        mRoleInfo = AccountHelper.getAccountInfo().getRoleInfo();
        mRoleInfoList = new ArrayList<RoleInfo>();
        mListViewAdapter = new RoleListAdapter(getActivity(), mRoleInfoList);
        listview.setAdapter(mListViewAdapter);
        listview.setOnItemClickListener(this);
        onLoadData();
    }

    @Override
    protected void onLoadData() {
        // Without an app-server connection nothing is sent now, and the result_login_account
        // handler requests the list instead.
        if (GameMsgController.newInstance().isAppServerConnected()) {
            GameMsgController.newInstance().getRoleList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backview_id:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped role is stored before the connection check, so it is kept even when nothing
        // is sent.
        mRoleInfo = (RoleInfo) parent.getAdapter().getItem(position);
        if (GameMsgController.newInstance().isAppServerConnected()) {
            // When a role is already logged in, the old one is logged out first and the
            // result_logout_role reply then logs into mRoleInfo; otherwise the login request goes
            // out directly.
            if (AccountHelper.isSelectedRole() && GameMsgController.newInstance().isLoginRole()) {
                GameMsgController.newInstance().logoutRole();
            } else {
                GameMsgController.newInstance().loginRole(mRoleInfo.serverId, mRoleInfo.id);
            }
            // Taps stay disabled until a failed logout or login reply sets the listener again;
            // without a connection this line isn't reached and taps stay enabled.
            listview.setOnItemClickListener(null);
        }
    }

    @Override
    public boolean onReceiveMessage(String action, Object msg, long seqid) {
        switch (action) {
            case "result_login_account":
                GameMsgController.newInstance().getRoleList();
                break;
            case "result_get_account_role_list":
                RolelistModel model = (RolelistModel) msg;
                // A missing or empty server_list leaves the rows and the empty view untouched, and
                // new rows are appended to whatever mRoleInfoList already holds.
                if (model.server_list != null && !model.server_list.isEmpty()) {
                    for (int i = 0; i < model.server_list.size(); i++) {
                        RoleListInfo roleListInfo = model.server_list.get(i);
                        // Each role copies its server's id and name, so loginRole can address the
                        // right server.
                        for (int j = 0; j < roleListInfo.role_list.size(); j++) {
                            RoleData roleData = roleListInfo.role_list.get(j);
                            RoleInfo roleInfo = new RoleInfo();
                            roleInfo.id = roleData.id;
                            roleInfo.name = roleData.name;
                            roleInfo.level = roleData.level;
                            roleInfo.force = roleData.force;
                            roleInfo.serverId = roleListInfo.server_id;
                            roleInfo.serverName = roleListInfo.server_name;
                            // the currently selected role is left out of the list
                            if (mRoleInfo == null || !mRoleInfo.name.equals(roleInfo.name) || mRoleInfo.id != roleInfo.id) {
                                // A role is skipped only when both name and id match: a current
                                // role {name A, id 5} drops {A, 5} but keeps {A, 6}.
                                mRoleInfoList.add(roleInfo);
                            }
                        }
                    }
                    mListViewAdapter.notifyDataSetChanged();
                    // The empty view is attached only after a non-empty server_list, so it appears
                    // when every role was filtered out.
                    listview.setEmptyView(parentView.findViewById(R.id.empty));
                }
                return true;
            case "result_logout_role":
                RetCodeModel retCodeModel = (RetCodeModel) msg;
                // A retcode of 1 means the old role was logged out, and the new login then uses
                // the tapped mRoleInfo.
                if (retCodeModel.retcode == 1) {
                    GameMsgController.newInstance().loginRole(mRoleInfo.serverId, mRoleInfo.id);
                } else {
                    ToastUtil.showToastCenterShort(getActivity().getApplicationContext(), "角色切换失败");
                    listview.setOnItemClickListener(this);
                }
                return true;
            case "result_login_role":
                retCodeModel = (RetCodeModel) msg;
                // Both retcode 1 and retcode 3 count as a successful login, and any other code
                // only re-enables taps.
                if (retCodeModel.retcode == 1 || retCodeModel.retcode == 3) {
                    AccountInfo accountInfo = AccountHelper.getAccountInfo();
                    accountInfo.setRoleInfo(mRoleInfo);
                    // The chosen role is saved to the account before the IM server is connected
                    // and the player screen opens.
                    AccountHelper.saveAccountInfo(accountInfo);
                    GameMsgController.newInstance().connectIMServer();
                    ((BasicFragmentActivity) getActivity()).removeFragmentByTag(FragmentGamePlayer.class.getName());
                    ContentActivity.LauncherAndKillPreviou(getActivity(), FragmentGamePlayer.class, mRoleInfo);
                } else {
                    listview.setOnItemClickListener(this);
                }
                break;
        }
        // The role-list and logout replies return true, while the login-account reply, the
        // login-role reply and any other action fall through to false.
        return false;
    }
}
