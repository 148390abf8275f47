/*
 * One item of a reward: its label and the stock data, such as a redeem code.
 */
package com.telratec.m.model;

import java.io.Serializable;

/**
 * 奖励的一项内容：名称和兑换码
 */
public class ModelARAwardData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String award_data_label;
	public String stock_data;
}
