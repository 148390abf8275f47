/*
 * Square index payload: ModeSNSTopic entries in feed_list with feed_list_total, ModeSNSChannel
 * entries in hot_channel_list, and feed_id_list kept as one string.
 */
package com.telratec.m.net.model;

import com.telratec.m.model.ModeSNSChannel;
import com.telratec.m.model.ModeSNSTopic;

import java.io.Serializable;
import java.util.ArrayList;

public class NetModelSNSShowSquareIndexInfo implements Serializable{
	
	public String feed_id_list;
	public ArrayList<ModeSNSTopic> feed_list;
	public ArrayList<ModeSNSChannel> hot_channel_list;
	public int feed_list_total;

}
