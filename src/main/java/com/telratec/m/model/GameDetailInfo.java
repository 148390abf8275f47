/*
 * Read-only, serializable game detail: id, name, icon, type, version, download link and size. It
 * also holds the list of detail-page tabs, each a GameTabInfo, in the order received. No setters
 * exist, so values stay as parsed.
 */
package com.telratec.m.model;

import java.io.Serializable;
import java.util.List;

/**
 * 游戏详情：基本信息和详情页的标签
 */
public class GameDetailInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String gameId;
	private String gameName;
	private String gameIcon;
	private String gameType;
	private String gameVersion;
	private String gameDownloadUrl;
	private long gameSize;
	private List<GameTabInfo> gameTab;

	public String getGameId() {
		return gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public String getGameIcon() {
		return gameIcon;
	}

	public String getGameType() {
		return gameType;
	}

	public String getGameVersion() {
		return gameVersion;
	}

	public String getGameDownloadUrl() {
		return gameDownloadUrl;
	}

	public long getGameSize() {
		return gameSize;
	}

	public List<GameTabInfo> getGameTab() {
		return gameTab;
	}
}
