/*
 * Message page payload: a total count and an ArrayList of ModelSNSMessage entries read from the
 * list key.
 */
package com.telratec.m.net.model;

import com.telratec.m.model.ModelSNSMessage;

import java.io.Serializable;
import java.util.ArrayList;

public class NetModelSNSMessageInfo implements Serializable {
	public int total;
	public ArrayList<ModelSNSMessage> list;

}
