/*
 * Gift-pack list result: a status code, the packs in tips, and count as an integer read separately
 * from the list.
 */
package com.telratec.m.model;

import java.util.List;

/**
 * 礼包列表：tips 为礼包，count 为总数
 */
public class CardInfoList {

	private int status;
	private List<CardInfo> tips;
	private int count;

	public int getStatus() {
		return status;
	}

	public List<CardInfo> getTips() {
		return tips;
	}

	public int getCount() {
		return count;
	}
}
