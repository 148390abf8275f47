/*
 * An AR treasure-hunt reward point, with unlock progress and reward items; the same class also
 * serves to carry a bare position.
 */
package com.telratec.m.model;

import java.io.Serializable;
import java.util.List;

/**
 * AR 探宝的奖励点，也用来传经纬度
 */
public class ModelARAward implements Serializable {

	private static final long serialVersionUID = 1L;

	public int award_id;
	public int index;
	/** 0 未解锁 */
	public int status;
	public int type;
	/** 解锁所需支持人数 */
	public int cond;
	/** 已支持人数 */
	public int supporters;
	/** 获得时间，秒 */
	public int time;
	public String name;
	public String image_url;
	/**
	 * Position in degrees; ModelARData uses this class for both the user's location and the NPC's.
	 */
	public double latitude;
	public double longitude;
	public List<ModelARAwardData> award_data;

	/** 客户端用：是否选中 */
	public boolean isSelected;
}
