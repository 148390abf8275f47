/*
 * Response pairing an int status with a CardCode in tips; CardDetailResponse keeps status as a
 * String.
 */
package com.telratec.m.model;

public class CardCodeResponse {

	private int status;
	private CardCode tips;
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public CardCode getTips() {
		return tips;
	}
	public void setTips(CardCode tips) {
		this.tips = tips;
	}

}
