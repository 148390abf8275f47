/*
 * A finished task with its reward text and picture; notice_type chooses a toast or a dialog for
 * the notice.
 */
package com.telratec.m.model;

import java.io.Serializable;

/**
 * 完成的任务及奖励
 */
public class ModelTask implements Serializable {

	private static final long serialVersionUID = 1L;

	public int tid;
	public String msg;
	public String reward;
	public String pic_url;
	/** 1 toast 提示，2 对话框提示 */
	public int notice_type;
	public int is_finish;
}
