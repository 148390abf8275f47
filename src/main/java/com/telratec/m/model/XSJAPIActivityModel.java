/*
 * Activity name, text and date strings, plus thumbnail and article lists.
 */
package com.telratec.m.model;

import java.util.ArrayList;
import java.util.List;

public class XSJAPIActivityModel {
	public String activityName;
	public String activityInfo;
	public String startDate;
	public String endDate;
	public String addDate;
	/**
	 * Both lists start empty, not null, in a newly constructed instance.
	 */
	public List<XSJAPIActivityThumbModel> activityThumb = new ArrayList<XSJAPIActivityThumbModel>();
	public List<XSJAPIArticleModel> activityArticleList = new ArrayList<XSJAPIArticleModel>();
}
