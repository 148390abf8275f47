/*
 * Response body listing servers, each carrying its own role list.
 */
package com.telratec.m.model;

import java.util.List;

public class RolelistModel {
	public List<RoleListInfo> server_list;
}
