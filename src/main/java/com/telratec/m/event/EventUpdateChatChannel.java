package com.telratec.m.event;

/**
 * 更新游戏公会频道
 */
public class EventUpdateChatChannel {

}
