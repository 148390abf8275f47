/*
 * An article, video or activity entry; urlType decides how a tap on it is handled. Three fields
 * are public and written directly; of the private ones, only aid, title and url have setters.
 */
package com.telratec.m.model;

import java.io.Serializable;

/**
 * 文章、视频、活动；urlType：1 网页，2 视频，3 摇一摇活动，4 游戏详情，5 频道，6 帖子，7 主页标签
 */
public class VideoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String channelId;
	public String feedId;
	public String gameSrc;
	private String aid;
	private String title;
	private String url;
	private String litPic;
	private String summary;
	private String from;
	private String cid;
	private int urlType;
	private String tabType;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLitPic() {
		return litPic;
	}

	public String getSummary() {
		return summary;
	}

	public String getFrom() {
		return from;
	}

	public String getCid() {
		return cid;
	}

	public int getUrlType() {
		return urlType;
	}

	public String getTabType() {
		return tabType;
	}

	/** The same article or video (aid): the local favourites find theirs by it. */
	@Override
	public boolean equals(Object o) {
		return o instanceof VideoInfo && (aid == null ? ((VideoInfo) o).aid == null : aid.equals(((VideoInfo) o).aid));
	}

	/**
	 * Kept consistent with equals: equal aids give equal hashes and a null aid hashes to 0, so
	 * entries behave correctly as HashSet members or HashMap keys.
	 */
	@Override
	public int hashCode() {
		return aid == null ? 0 : aid.hashCode();
	}
}
