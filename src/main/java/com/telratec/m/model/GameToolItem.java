/*
 * Serializable entry for one game tool: type, state, name, two icons and several target fields.
 */
package com.telratec.m.model;

import java.io.Serializable;

public class GameToolItem implements Serializable {
	
	public int type;
	public int state;
	public int targetIndex;
	public String name;
	public String targetUrl;
	public String targetCatID;
	public String targetMenuID;
	public String iconNormal;
	public String iconDisabled;
	
}
