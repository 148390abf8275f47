/*
 * A community post with its author, channel, attachments and, in the detail view, a page of
 * comments with their total. The client-only fields tagType, isLikeing and isNeting are not
 * transient, so Java serialization of a topic carries them along with the server data.
 */
package com.telratec.m.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 帖子（社区 feed）
 */
public class ModeSNSTopic implements Serializable {

	private static final long serialVersionUID = 1L;

	public String feed_id;
	public String uid;
	public String feed_content;
	/** 帖子类型 */
	public int feed_type;
	/** 发表时间，秒 */
	public int publish_time;
	public int digg_count;
	public int comment_all_count;
	public int is_digg;
	public int is_mark;
	public int is_follow;
	public String channel_title;
	public ModeSNSUser user_info;
	public ModeSNSChannel channel_info;
	/** 附件：图片、语音 */
	public ModeSNSAttachResources attach_resources;
	/** 帖子详情里的评论 */
	public ArrayList<ModeSNSTopicComment> comment_data;
	public int comment_data_total;

	/** 客户端用：1 置顶，2 公告 */
	public int tagType;
	/** 客户端用：正在点赞 */
	public boolean isLikeing;
	/** 客户端用：正在请求 */
	public boolean isNeting;
}
