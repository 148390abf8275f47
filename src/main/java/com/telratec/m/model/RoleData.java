/*
 * A game role: its long id, name, level and force value.
 */
package com.telratec.m.model;

/**
 * 游戏角色
 */
public class RoleData {
	public long id;
	public String name;
	public int level;
	public int force;
}
