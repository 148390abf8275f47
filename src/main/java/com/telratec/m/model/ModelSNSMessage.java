/*
 * A comment or like notice: who acted, their content and time in seconds, read and deleted flags,
 * and the source post's content, id, author and deleted flag.
 */
package com.telratec.m.model;

import java.io.Serializable;

/**
 * 评论、点赞消息
 */
public class ModelSNSMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	public String comment_id;
	public String to_comment_id;
	public String uid;
	public String uname;
	public String avatar;
	public String content;
	/** 时间，秒 */
	public int ctime;
	public int floor;
	public int is_del;
	public int is_read;
	public int source_is_del;
	public String source_content;
	public String source_feed_id;
	public String source_uname;
	public ModeSNSAttachResources attach_resources;
}
