package com.telratec.m.event;

/**
 * 显示所有频道
 */
public class EventChannelHomeShowMore {
}
