/*
 * One row of the skin list: name, directory, thumbnail path and whether it is selected.
 */
package com.telratec.m.model;

/**
 * 皮肤列表的一项：dir 为皮肤目录名（默认皮肤为空），tumPath 为缩略图路径
 */
public class ModelSkin {

	public String name;
	public String dir;
	public String tumPath;
	public boolean isSelected;
}
