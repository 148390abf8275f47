package com.telratec.m.event;

/*
 * 切换账号事件
 */
public class EventSwitchUser {

}
