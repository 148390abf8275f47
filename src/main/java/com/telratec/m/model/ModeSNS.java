/*
 * One entry in the share panel; isShow starts true and isSelected starts false.
 */
package com.telratec.m.model;

/**
 * 分享面板的一项：id 为图标资源
 */
public class ModeSNS {

	public int id;
	public String name;
	public boolean isSelected;
	public boolean isShow = true;
}
