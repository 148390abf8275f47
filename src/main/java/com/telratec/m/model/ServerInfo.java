/*
 * One game server: its zone, server name and int status; the fields have getters only.
 */
package com.telratec.m.model;

import java.io.Serializable;

/**
 * 游戏服：大区、服务器名和状态
 */
public class ServerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String zone;
	private String server;
	private int status;

	public String getZone() {
		return zone;
	}

	public String getServer() {
		return server;
	}

	public int getStatus() {
		return status;
	}
}
