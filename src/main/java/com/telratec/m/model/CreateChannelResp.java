/*
 * BaseModel whose data field holds the SNSChannelData of the created channel.
 */
package com.telratec.m.model;

import com.telratec.m.net.listener.BaseModel;

/**
 * 创建频道返回信息
 */
public class CreateChannelResp extends BaseModel {

	private SNSChannelData data;

	public SNSChannelData getData() {
		return data;
	}

	public void setData(SNSChannelData data) {
		this.data = data;
	}
}
