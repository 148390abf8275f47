/*
 * Channel category payload: a total count and an ArrayList of ModelSNSChannelCategory entries,
 * filled by Gson from the matching JSON keys.
 */
package com.telratec.m.net.model;

import com.telratec.m.model.ModelSNSChannelCategory;

import java.io.Serializable;
import java.util.ArrayList;

public class NetModelSNSChannelCategoryInfo implements Serializable {
	public int total;
	public ArrayList<ModelSNSChannelCategory> list;
}
