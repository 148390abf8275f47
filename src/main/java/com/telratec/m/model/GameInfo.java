/*
 * Serializable entry of the game list. The id, name, icon, source, version, type, download link
 * and size have setters. Banner, package name and the three reward fields are getter-only.
 * gameGroupID is a public field, and isChecked is a client-side selection flag carried with the
 * item.
 */
package com.telratec.m.model;

import java.io.Serializable;

/**
 * 游戏信息（游戏列表的一项）
 */
public class GameInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String gameId;
	private String gameName;
	private String gameIcon;
	private String gameSrc;
	private String gameVersion;
	private String gameType;
	private String gameDownloadUrl;
	private long gameSize;
	private String gameBanner;
	private String packageName;
	private String rewardName;
	private String rewardDesc;
	/**
	 * The tab color arrives as a plain string. This class does not check or parse its format.
	 */
	private String rewardTabColor;
	/** 游戏对应的社区用户组 */
	public int gameGroupID;
	/** 客户端用：是否选中 */
	private boolean isChecked;

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getGameIcon() {
		return gameIcon;
	}

	public void setGameIcon(String gameIcon) {
		this.gameIcon = gameIcon;
	}

	public String getGameSrc() {
		return gameSrc;
	}

	public void setGameSrc(String gameSrc) {
		this.gameSrc = gameSrc;
	}

	public String getGameVersion() {
		return gameVersion;
	}

	public void setGameVersion(String gameVersion) {
		this.gameVersion = gameVersion;
	}

	public String getGameType() {
		return gameType;
	}

	public void setGameType(String gameType) {
		this.gameType = gameType;
	}

	public String getGameDownloadUrl() {
		return gameDownloadUrl;
	}

	public void setGameDownloadUrl(String gameDownloadUrl) {
		this.gameDownloadUrl = gameDownloadUrl;
	}

	public long getGameSize() {
		return gameSize;
	}

	public void setGameSize(long gameSize) {
		this.gameSize = gameSize;
	}

	public String getGameBanner() {
		return gameBanner;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getRewardName() {
		return rewardName;
	}

	public String getRewardDesc() {
		return rewardDesc;
	}

	public String getRewardTabColor() {
		return rewardTabColor;
	}

	/**
	 * False on a new object until setIsChecked changes it.
	 */
	public boolean isChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
