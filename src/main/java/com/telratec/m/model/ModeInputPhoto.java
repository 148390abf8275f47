/*
 * Two public fields with no behavior: a file path and a flag. ModeContext.checkFileExist treats a
 * null path as a missing file.
 */
package com.telratec.m.model;

import java.io.Serializable;

/**
 * 发帖时选中的图片；isAdd 为列表末尾的“添加”格
 */
public class ModeInputPhoto implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 图片文件路径 */
	public String uri;
	public boolean isAdd;
}
