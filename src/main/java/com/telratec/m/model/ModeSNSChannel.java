/*
 * A community channel as the server sends it: title, description, thumbnail, a preview of its
 * latest feed, click and feed counts, and int flags.
 */
package com.telratec.m.model;

import java.io.Serializable;

/**
 * 频道
 */
public class ModeSNSChannel implements Serializable {

	private static final long serialVersionUID = 1L;

	public String channel_id;
	public String title;
	public String description;
	public String thumb;
	public String feed_content;
	public String feed_image;
	public String feed_sound;
	public int clicks;
	public int feed_num;
	public int is_mark;
	public int title_color;
}
