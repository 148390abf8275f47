/*
 * Check-in payload, itself a BaseModel, with check_in_con_day_num, a ModelTask list under _task,
 * and current_date as a string.
 */
package com.telratec.m.net.model;

import com.telratec.m.model.ModelTask;
import com.telratec.m.net.listener.BaseModel;

import java.util.List;

public class NetModelSNSUserCheckInInfo  extends BaseModel{
	public int check_in_con_day_num;
	public List<ModelTask> _task;
	public String current_date;
}
