/*
 * One server's id and name with the roles listed on it.
 */
package com.telratec.m.model;

import java.util.List;

public class RoleListInfo {
	public int server_id;
	public String server_name;
	public List<RoleData> role_list;

}
