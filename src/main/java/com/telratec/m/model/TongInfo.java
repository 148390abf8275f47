/*
 * Plain record of an id, a name, a channel id and a server id.
 */
package com.telratec.m.model;

public class TongInfo {
	public long id;
	public String name;
	public long channelid;
	public long serverid;
}
