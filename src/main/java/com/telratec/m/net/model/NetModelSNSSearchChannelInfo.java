/*
 * Channel search payload: total and list_total counts, a key_word string, and the ModeSNSChannel
 * entries in list.
 */
package com.telratec.m.net.model;

import com.telratec.m.model.ModeSNSChannel;

import java.io.Serializable;
import java.util.ArrayList;

public class NetModelSNSSearchChannelInfo  implements Serializable {
	public int total;
	public String key_word;
	public int list_total;
	public ArrayList<ModeSNSChannel> list;
}
