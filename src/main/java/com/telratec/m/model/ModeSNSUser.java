/*
 * A community user's profile: avatars, cover image, counts of follows, fans, favourites and posts,
 * credit and level, and a pending-reward flag. The two client-side flags are not transient, so
 * Java serialization carries them too.
 */
package com.telratec.m.model;

import java.io.Serializable;
import java.util.List;

/**
 * 社区用户
 */
public class ModeSNSUser implements Serializable {

	private static final long serialVersionUID = 1L;

	public String uid;
	public String uname;
	public String login;
	public String avatar;
	public String avatar_middle;
	/** 个人主页封面（update_user_info 的 background_url） */
	public String background_url;
	public String birth;
	/** 1 男 */
	public int sex;
	/** 0 未关注，1 已关注，2 相互关注 */
	public int is_follow;
	public int follow_num;
	public int collections_list_total;
	public int fans_num;
	public int feed_list_total;
	/** 米团（积分） */
	public int credit;
	public int current_level;
	/** 1 有未领取的奖励 */
	public int is_receive;
	public int reward_credit;
	/**
	 * Titles the user holds, each with its own colour; feed_list holds the user's posts.
	 */
	public List<ModeSNSUserGroup> user_group;
	public List<ModeSNSTopic> feed_list;

	/** 客户端用 */
	public boolean lockTag;
	/** 客户端用：正在请求 */
	public boolean isNeting;
}
