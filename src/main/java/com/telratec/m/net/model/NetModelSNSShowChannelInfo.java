/*
 * Channel page payload: channel_info, three ModeSNSTopic lists (top_list, announcement_list and
 * feed_list), and the int fields feed_list_total, max_id and allow_create_feed.
 */
package com.telratec.m.net.model;

import com.telratec.m.model.ModeSNSChannel;
import com.telratec.m.model.ModeSNSTopic;

import java.io.Serializable;
import java.util.ArrayList;

public class NetModelSNSShowChannelInfo implements Serializable{
	
	public ArrayList<ModeSNSTopic> top_list;
	public ArrayList<ModeSNSTopic> announcement_list;
	public int feed_list_total;
	public int max_id;
	public ModeSNSChannel channel_info;
	public ArrayList<ModeSNSTopic> feed_list;
	public int allow_create_feed;

}
