package com.telratec.m.event;

/**
 * 退出app
 */
public class EventKillApp {
}
