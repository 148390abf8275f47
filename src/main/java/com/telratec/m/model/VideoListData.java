/*
 * Response with content grouped by column in data, and an int isPage flag for paging.
 */
package com.telratec.m.model;

import com.telratec.m.net.listener.BaseModel;
import java.util.List;

/**
 * 按栏目分组的视频列表
 */
public class VideoListData extends BaseModel {

	private List<VideoDataInfo> data;
	private int isPage;

	public List<VideoDataInfo> getData() {
		return data;
	}

	public int getIsPage() {
		return isPage;
	}
}
