/*
 * Serializable bundle that joins the user's own role, a target friend role and a channel id, so
 * all three travel together as one value.
 */
package com.telratec.m.fragment;

import com.telratec.m.model.RoleFriendInfo;
import com.telratec.m.model.RoleInfo;

import java.io.Serializable;

public class ChatRoleInfo implements Serializable {
    public RoleInfo myRoleInfo;
    public RoleFriendInfo targetRoleInfo;
    public long channelId;

    public ChatRoleInfo(RoleInfo myRoleInfo, RoleFriendInfo targetRoleInfo, long channelId) {
        this.myRoleInfo = myRoleInfo;
        this.targetRoleInfo = targetRoleInfo;
        this.channelId = channelId;
    }
}
