/*
 * One row of a list: the icon resource and title are fixed at construction. The red dot and tip
 * text can be changed afterwards, so the same row object can be redrawn with new state.
 */
package com.telratec.m.model;

/**
 * “我的”列表的一行：图标、标题、红点和角标文字
 */
public class MeItemInfo {

	private int iconRes;
	private String title;
	private boolean showRedPoint;
	private String tips;

	public MeItemInfo(int iconRes, String title) {
		// The short constructor gives no red dot and an empty tip, not a null one.
		this(iconRes, title, false, "");
	}

	public MeItemInfo(int iconRes, String title, boolean showRedPoint, String tips) {
		this.iconRes = iconRes;
		this.title = title;
		this.showRedPoint = showRedPoint;
		this.tips = tips;
	}

	public int getIconRes() {
		return iconRes;
	}

	public String getTitle() {
		return title;
	}

	public boolean isShowRedPoint() {
		return showRedPoint;
	}

	public void setShowRedPoint(boolean showRedPoint) {
		this.showRedPoint = showRedPoint;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}
}
