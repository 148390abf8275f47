/*
 * Holds the friends that share one group, kept in RoleFriendInfo's order: online first, then by
 * name. The constructor takes the group name and id from the first friend. addChild and the
 * status-only updateChild re-sort the list, so positions read through getChild can shift after
 * them. Groups order among themselves by groupid, highest first.
 */
package com.telratec.m.model;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RoleFriendGroup implements Comparable<RoleFriendGroup> {
    private String group;
    public long groupid;
    private List<RoleFriendInfo> roleFriendInfoList;

    public RoleFriendGroup(RoleFriendInfo rfi) {
	this.group = rfi.group;
	this.groupid = rfi.groupid;
	roleFriendInfoList = new LinkedList<RoleFriendInfo>();
	roleFriendInfoList.add(rfi);
    }

    public String getGroup() {
	return group;
    }

    public int getOnlineCount() {
	int t = 0;
	for (RoleFriendInfo rfi : roleFriendInfoList) {
	    if (rfi.isOnline()) {
		t++;
	    }
	}
	return t;
    }

    public int getChildCount() {
	return roleFriendInfoList.size();
    }

    /**
     * Sorting after each insert keeps index-based getChild reads in display order.
     */
    public void addChild(RoleFriendInfo rfi) {
	roleFriendInfoList.add(rfi);
	Collections.sort(roleFriendInfoList);
    }

    public void removeChild(RoleFriendInfo rfi) {
	roleFriendInfoList.remove(rfi);
    }

    /**
     * Finds the friend with the same name, role id and server id. Only the two online flags are
     * copied, then the list is re-sorted because online state decides the order.
     */
    public void updateChild(RoleFriendInfo rfi) {
	for (RoleFriendInfo info : roleFriendInfoList) {
	    if (rfi.name.equals(info.name) && rfi.roleid == info.roleid
		    && rfi.serverid == info.serverid) {
		// 修改在线状态
		info.clientonline = rfi.clientonline;
		info.apponline = rfi.apponline;
		break;
	    }
	}
	Collections.sort(roleFriendInfoList);
    }

    /**
     * Does nothing unless this group's name equals the move's source group. The matched entry gets
     * the destination name and id but stays in this list at its current position.
     */
    public void updateChild(MoveFreiendModel moveFreiendModel){
	if(!this.group.equals(moveFreiendModel.src_group)){
	    return;
	}
	for (RoleFriendInfo rfi : roleFriendInfoList) {
	    if (moveFreiendModel.name.equals(rfi.name)
		    && moveFreiendModel.roleid == rfi.roleid
		    && moveFreiendModel.serverid == rfi.serverid) {
		// 移动分组
		rfi.group = moveFreiendModel.dst_group;
		rfi.groupid = moveFreiendModel.dst_groupid;
		break;
	    }
	}
    }

    public RoleFriendInfo getChild(int position) {
	return roleFriendInfoList.get(position);
    }

    @Override
    public int compareTo(RoleFriendGroup o) {
	// For group ids 3 and 5, this returns 5 - 3 = 2 when comparing group 3 to group 5, so group 5
	// sorts first.
	return (int) (o.groupid - this.groupid);
    }
}
