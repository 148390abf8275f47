/*
 * Attachments of a post, comment or message, held as two separate lists: image resources and sound
 * resources.
 */
package com.telratec.m.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 帖子、评论、消息的附件（attach_resources）
 */
public class ModeSNSAttachResources implements Serializable {

	private static final long serialVersionUID = 1L;

	public ArrayList<ModeSNSResourcesInfo> image;
	public ArrayList<ModeSNSResourcesInfo> sound;
}
