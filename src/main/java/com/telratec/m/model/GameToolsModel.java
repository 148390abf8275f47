/*
 * A game id, a line count and the list of GameToolItem entries.
 */
package com.telratec.m.model;

import java.util.List;

/**
 * 游戏工具json模型
 * 
 */
public class GameToolsModel {
	
	public String gameId;
	public int lineCount;
	public List<GameToolItem> toolList;
}
