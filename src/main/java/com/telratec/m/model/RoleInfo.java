/*
 * Serializable record of one role's id, name, server, force and level.
 */
package com.telratec.m.model;

import java.io.Serializable;

public class RoleInfo implements Serializable {
	public long id;
	public String name;
	public long serverId;
	public String serverName;
	public int force;
	public int level;
}
