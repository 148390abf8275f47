/*
 * Response wrapper whose data is the nested static UuidData. That object holds only the uuid
 * string, read through getData().getUuid().
 */
package com.telratec.m.model;

import com.telratec.m.net.listener.BaseModel;

/**
 * 初始化设备 uuid 的返回
 */
public class InitUuidResp extends BaseModel {

	private UuidData data;

	public UuidData getData() {
		return data;
	}

	public static class UuidData {
		private String uuid;

		public String getUuid() {
			return uuid;
		}
	}
}
