/*
 * Serializable response pairing a String status with CardDetailInfo in tips.
 */
package com.telratec.m.model;

import java.io.Serializable;

public class CardDetailResponse implements Serializable {

	/**
	 * 卡信息
	 */
	private static final long serialVersionUID = 4357750693981185757L;
	/**
	 * Status is a String here, so compare it with equals, not as a number.
	 */
	private String status;
	private CardDetailInfo tips;
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public CardDetailInfo getTips() {
		return tips;
	}
	public void setTips(CardDetailInfo tips) {
		this.tips = tips;
	}

}
