/*
 * Content to share: the link url, a title, the text and an image url.
 */
package com.telratec.m.model;

import java.io.Serializable;

/**
 * 分享内容
 */
public class ModeSNSShare implements Serializable {

	private static final long serialVersionUID = 1L;

	public String url;
	public String title;
	public String content;
	public String image_url;
}
