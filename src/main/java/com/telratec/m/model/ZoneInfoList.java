/*
 * Response that holds the list of zones in data, read through getData.
 */
package com.telratec.m.model;

import com.telratec.m.net.listener.BaseModel;
import java.util.List;

/**
 * 大区列表
 */
public class ZoneInfoList extends BaseModel {

	private List<ZoneInfo> data;

	public List<ZoneInfo> getData() {
		return data;
	}
}
