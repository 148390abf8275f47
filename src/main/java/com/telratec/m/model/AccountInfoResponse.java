/*
 * Serializable response with three integer account flags: phone, valid and id number status.
 */
package com.telratec.m.model;

import java.io.Serializable;

public class AccountInfoResponse implements Serializable {

	/**
	 * 账户信息
	 */
	private static final long serialVersionUID = -3641168484855403656L;
	/** phone_status : 0
	 "valid_status": 1
	 "id_num_status": 0*/
	private int phone_status;
	private int valid_status;
	private int id_num_status;

	/**
	 * Getters and setters for one field use different name styles, such as getPhoneStatus with
	 * setPhone_status, so check callers by exact name before renaming.
	 */
	public int getPhoneStatus() {
		return phone_status;
	}

	public void setPhone_status(int phone_status) {
		this.phone_status = phone_status;
	}

	public int getId_num_status() {
		return id_num_status;
	}

	public void setIdNumStatus(int id_num_status) {
		this.id_num_status = id_num_status;
	}

	public int getValidStatus() {
		return valid_status;
	}

	public void setValid_status(int valid_status) {
		this.valid_status = valid_status;
	}

}
