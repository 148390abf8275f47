package com.telratec.m.audio;

/**
 * 
 * @description: AUDIO音频数据模型
  */
public class AudioDataModel {
	// URI
	public String uri;
	// 文件名
	public String fileName;
}
