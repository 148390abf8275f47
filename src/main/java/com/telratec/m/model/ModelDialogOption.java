/*
 * Target of a post-action dialog: an id, its kind such as "feed", its text, and whether deletion
 * is offered.
 */
package com.telratec.m.model;

import java.io.Serializable;

/**
 * 帖子操作对话框（复制、举报…）的对象
 */
public class ModelDialogOption implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	/** "feed" 等 */
	public String type;
	public String text;
	public boolean isCanDel;
}
