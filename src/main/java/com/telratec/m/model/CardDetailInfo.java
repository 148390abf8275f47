package com.telratec.m.model;

/**
 * 礼包详情（card/info 的 tips），字段同 CardInfo
 */
public class CardDetailInfo extends CardInfo {

	/**
	 * Its own serialVersionUID keeps its stream form apart from CardInfo.
	 */
	private static final long serialVersionUID = 1L;
}
