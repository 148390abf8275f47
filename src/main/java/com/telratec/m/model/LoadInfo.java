/*
 * Progress of one download, identified by its URL string. Only complete can change after
 * construction. Both sizes are int byte counts, so values above Integer.MAX_VALUE do not fit.
 */
package com.telratec.m.model;

/**
 * 一个下载的大小和已完成的字节数
 */
public class LoadInfo {

	private int fileSize;
	private int complete;
	private String urlstring;

	public LoadInfo(int fileSize, int complete, String urlstring) {
		this.fileSize = fileSize;
		this.complete = complete;
		this.urlstring = urlstring;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getComplete() {
		return complete;
	}

	public void setComplete(int complete) {
		this.complete = complete;
	}

	public String getUrlstring() {
		return urlstring;
	}
}
