/*
 * Serializable holder for one claimed gift code, read only through getCode.
 */
package com.telratec.m.model;

import java.io.Serializable;

/**
 * 领取到的礼包码
 */
public class CardCode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;

	public String getCode() {
		return code;
	}
}
