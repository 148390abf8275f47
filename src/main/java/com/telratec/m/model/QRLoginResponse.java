/*
 * QR login confirmation: a confirm id and a serial number, both read-only through getters.
 */
package com.telratec.m.model;

/**
 * 扫码登录的确认信息
 */
public class QRLoginResponse {

	private String confirmId;
	private long serial;

	public String getConfirmId() {
		return confirmId;
	}

	public long getSerial() {
		return serial;
	}
}
