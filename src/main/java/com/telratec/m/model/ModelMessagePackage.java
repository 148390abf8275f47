/*
 * One gift-code line in a message; copyBtn decides whether a copy button is shown beside it.
 */
package com.telratec.m.model;

import java.io.Serializable;

/**
 * 消息里的礼包码一项：label、value，copyBtn 为是否显示复制按钮
 */
public class ModelMessagePackage implements Serializable {

	private static final long serialVersionUID = 1L;

	public String label;
	public String value;
	public boolean copyBtn;
}
