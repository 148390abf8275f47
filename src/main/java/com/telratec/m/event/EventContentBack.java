package com.telratec.m.event;

/**
 * 返回个人主页
 */
public class EventContentBack {
}
