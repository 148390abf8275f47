/*
 * Request to move a friend, given by role and server id, from one group to another.
 */
package com.telratec.m.model;

/**
 * 好友移动分组
 */
public class MoveFreiendModel {
	public String name;
	public long roleid;
	public long serverid;
	public String src_group;
	public String dst_group;
	public long dst_groupid;
}
