/*
 * A channel category with an id and a title; isSelected is the client's selection state.
 */
package com.telratec.m.model;

import java.io.Serializable;

/**
 * 频道分类
 */
public class ModelSNSChannelCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	public String category_id;
	public String title;

	/** 客户端用：是否选中 */
	public boolean isSelected;
}
