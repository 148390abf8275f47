/*
 * Award page under data: a total count and a list of ModelARAward entries.
 */
package com.telratec.m.net.model;

import com.telratec.m.model.ModelARAward;

import java.io.Serializable;
import java.util.List;

public class NetModelMyAwardListInfo implements Serializable{
	
	public int total;
	public List<ModelARAward> list;
}
