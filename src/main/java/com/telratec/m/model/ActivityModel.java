/*
 * String values for an activity: an update-check zip value, tab and sub-tab ids, a message type, a
 * zip path and a banner path, each with a plain getter and setter.
 */
package com.telratec.m.model;

public class ActivityModel {

	/**
	 * Kept as a String like the other fields, so any yes or no meaning must be parsed by whoever
	 * reads it.
	 */
	private String checkupdatezip;
	private String tabId;
	private String subTabId;
	private String messageType;
    private String zipPath;

    private String bannerPath;

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getTabId() {
		return tabId;
	}

	public void setTabId(String tabId) {
		this.tabId = tabId;
	}

	public String getSubTabId() {
		return subTabId;
	}

	public void setSubTabId(String subTabId) {
		this.subTabId = subTabId;
	}

	public String getBannerPath() {
		return bannerPath;
	}

	public void setBannerPath(String bannerPath) {
		this.bannerPath = bannerPath;
	}

	public String getCheckupdatezip() {
		return checkupdatezip;
	}

	public void setCheckupdatezip(String checkupdatezip) {
		this.checkupdatezip = checkupdatezip;
	}

    public String getZipPath() {
        return zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

}
