/*
 * Response that holds the list of game servers in data, read through getData.
 */
package com.telratec.m.model;

import com.telratec.m.net.listener.BaseModel;
import java.util.List;

/**
 * 游戏服列表
 */
public class ServerInfoList extends BaseModel {

	private List<ServerInfo> data;

	public List<ServerInfo> getData() {
		return data;
	}
}
