/*
 * Response listing, in data, the game servers the user is on.
 */
package com.telratec.m.model;

import com.telratec.m.net.listener.BaseModel;
import java.util.List;

/**
 * 用户所在的游戏服
 */
public class UserServerInfo extends BaseModel {

	private List<ServerInfo> data;

	public List<ServerInfo> getData() {
		return data;
	}
}
