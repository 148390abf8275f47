/*
 * One content column: its cid, its display name and the VideoInfo items in it, all read through
 * getters.
 */
package com.telratec.m.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一个栏目：cid、名称和视频
 */
public class VideoDataInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cid;
	private String name;
	private List<VideoInfo> data;

	public String getCid() {
		return cid;
	}

	public String getName() {
		return name;
	}

	public List<VideoInfo> getData() {
		return data;
	}
}
