/*
 * Response with a flat list of articles or videos in data, and an int isPage flag for paging.
 */
package com.telratec.m.model;

import com.telratec.m.net.listener.BaseModel;
import java.util.List;

/**
 * 文章、视频列表
 */
public class VideoListInfo extends BaseModel {

	private List<VideoInfo> data;
	private int isPage;

	public List<VideoInfo> getData() {
		return data;
	}

	public int getIsPage() {
		return isPage;
	}
}
