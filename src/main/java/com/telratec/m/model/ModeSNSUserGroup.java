/*
 * A user title, with an int id, a display name and a colour string in #RRGGBB form.
 */
package com.telratec.m.model;

import java.io.Serializable;

/**
 * 用户组（头衔）
 */
public class ModeSNSUserGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	public int user_group_id;
	public String user_group_name;
	/** 颜色，如 "#23A1D6" */
	public String color;
}
