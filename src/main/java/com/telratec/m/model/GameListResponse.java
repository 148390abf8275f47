/*
 * Response wrapper for the game list. Its data list can also be replaced through setData.
 */
package com.telratec.m.model;

import com.telratec.m.net.listener.BaseModel;
import java.util.List;

/**
 * 游戏列表
 */
public class GameListResponse extends BaseModel {

	private List<GameInfo> data;

	public List<GameInfo> getData() {
		return data;
	}

	public void setData(List<GameInfo> data) {
		this.data = data;
	}
}
