package com.telratec.m.model;

import java.io.Serializable;

/**
 * 游戏详情页的一个标签：tabAttribute 为 "url" 时打开 url（tabType 为 "gameBbs" 时 url 为频道 id）；否则按 tabType（"gameArea"、"gameCard"）
 */
public class GameTabInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tabName;
	private String tabType;
	private String tabAttribute;
	/**
	 * Compare using "url".equals(tabAttribute), since either field may be null.
	 */
	private String url;

	public String getTabName() {
		return tabName;
	}

	public String getTabType() {
		return tabType;
	}

	public String getTabAttribute() {
		return tabAttribute;
	}

	public String getUrl() {
		return url;
	}
}
