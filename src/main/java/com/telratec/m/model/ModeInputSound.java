/*
 * Voice clip recorded for a post: the audio file path, its length in whole seconds, and the text
 * recognised from it.
 */
package com.telratec.m.model;

import java.io.Serializable;

/**
 * 发帖时录的语音
 */
public class ModeInputSound implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 音频文件路径 */
	public String uri;
	/** 时长，秒 */
	public int time;
	/** 识别出的文字 */
	public String text;
}
