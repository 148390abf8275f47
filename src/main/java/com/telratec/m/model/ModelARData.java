/*
 * Pairs the current location with the target NPC, both held as ModelARAward for their coordinates.
 */
package com.telratec.m.model;

import java.io.Serializable;

/**
 * 当前位置和目标 NPC 的位置
 */
public class ModelARData implements Serializable {

	private static final long serialVersionUID = 1L;

	public ModelARAward location;
	public ModelARAward npc_info;
}
