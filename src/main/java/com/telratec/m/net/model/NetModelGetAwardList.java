/*
 * Gson target for a response whose data field is a list of ModelARAward entries.
 */
package com.telratec.m.net.model;

import com.telratec.m.model.ModelARAward;

import java.io.Serializable;
import java.util.List;

public class NetModelGetAwardList implements Serializable {
	public List<ModelARAward> data;
}
