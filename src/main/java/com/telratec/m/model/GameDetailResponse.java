/*
 * Response wrapper whose data is a list of game details rather than a single object.
 */
package com.telratec.m.model;

import com.telratec.m.net.listener.BaseModel;
import java.util.List;

/**
 * 游戏详情
 */
public class GameDetailResponse extends BaseModel {

	private List<GameDetailInfo> data;

	public List<GameDetailInfo> getData() {
		return data;
	}
}
