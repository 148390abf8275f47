/*
 * Response whose data tells whether server-opening notices are received.
 */
package com.telratec.m.model;

import com.telratec.m.net.listener.BaseModel;

/**
 * 是否接收开服通知
 */
public class ServerNoticeStatus extends BaseModel {

	public ServerStatusInfo data;
}
