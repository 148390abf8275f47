package com.telratec.m.model;

/**
 * 皮肤目录下 config.json 的内容：名称和缩略图文件名
 */
public class ModelSkinConfig {

	public String name;
	/**
	 * File name of the thumbnail inside the same skin directory.
	 */
	public String icon;
}
