/*
 * A comment on a post: its author, optional attachments, the comment it replies to, a like count,
 * and its time in seconds; isLikeing is client-side only.
 */
package com.telratec.m.model;

import java.io.Serializable;

/**
 * 帖子的评论
 */
public class ModeSNSTopicComment implements Serializable {

	private static final long serialVersionUID = 1L;

	public String comment_id;
	public String to_comment_id;
	public String feed_id;
	public String content;
	/** 评论时间，秒 */
	public int ctime;
	public int digg_count;
	public int is_digg;
	public int is_del;
	public ModeSNSUser user_info;
	public ModeSNSAttachResources attach_resources;

	/** 客户端用：正在点赞 */
	public boolean isLikeing;
}
