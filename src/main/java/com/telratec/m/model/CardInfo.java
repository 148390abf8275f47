/*
 * Serializable gift-pack record. Fields keep their snake_case names, and the getters are camel
 * case except getStop_time. Only code and user_get have setters, so a parsed pack can take a
 * received code and a claimed state without being fetched again. Every other value stays as
 * parsed.
 */
package com.telratec.m.model;

import java.io.Serializable;

/**
 * 礼包；时间为秒数的字符串，total/count 为数字字符串；card_status -2 为已过期
 */
public class CardInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String content;
	private String code;
	private String img_url;
	private String start_time;
	private String stop_time;
	/**
	 * total and count are numbers carried as strings. Callers must parse them before doing any
	 * arithmetic.
	 */
	private String total;
	private String count;
	private int card_status;
	private int user_get;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getImgUrl() {
		return img_url;
	}

	public String getStartTime() {
		return start_time;
	}

	public String getStop_time() {
		return stop_time;
	}

	public String getTotal() {
		return total;
	}

	public String getCount() {
		return count;
	}

	public int getCardStatus() {
		return card_status;
	}

	public int getUserGet() {
		return user_get;
	}

	public void setUserGet(int user_get) {
		this.user_get = user_get;
	}
}
