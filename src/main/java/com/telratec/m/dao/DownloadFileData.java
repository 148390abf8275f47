/*
 * Holds one game download record keyed by its download url, with the game's source, name, icon,
 * size, version, package name and a time value. It implements Serializable, so an instance can be
 * written to a Java object stream. The selected flag exists only in memory: the full constructor
 * takes no value for it, so objects built there start unselected.
 */
package com.telratec.m.dao;

import java.io.Serializable;

/**
 * 游戏下载信息，以下载地址为主键
 */
public class DownloadFileData implements Serializable {

    /**
     * Fixed serial version, so serialized instances stay readable as long as the field set remains
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String url;
    private String gameSrc;
    private String gameName;
    private String gameIcon;
    /**
     * Boxed Long so that a size, like the time below, can be absent (null) rather than zero.
     */
    private Long gameSize;
    private String gameVersion;
    private String packageName;
    private Long time;

    // 下载列表编辑时的选中状态，不入库
    private boolean selected;

    public DownloadFileData() {
    }

    public DownloadFileData(String url) {
        this.url = url;
    }

    /**
     * Takes every stored field, with selected left at false.
     */
    public DownloadFileData(String url, String gameSrc, String gameName, String gameIcon, Long gameSize, String gameVersion, String packageName, Long time) {
        this.url = url;
        this.gameSrc = gameSrc;
        this.gameName = gameName;
        this.gameIcon = gameIcon;
        this.gameSize = gameSize;
        this.gameVersion = gameVersion;
        this.packageName = packageName;
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getGameSrc() {
        return gameSrc;
    }

    public void setGameSrc(String gameSrc) {
        this.gameSrc = gameSrc;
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

    public Long getGameSize() {
        return gameSize;
    }

    public void setGameSize(Long gameSize) {
        this.gameSize = gameSize;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
