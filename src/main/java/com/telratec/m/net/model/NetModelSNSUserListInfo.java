/*
 * User page payload: a total count and an ArrayList of ModeSNSUser entries read from list.
 */
package com.telratec.m.net.model;

import com.telratec.m.model.ModeSNSUser;

import java.io.Serializable;
import java.util.ArrayList;

public class NetModelSNSUserListInfo  implements Serializable{
	
	public int total;
	public ArrayList<ModeSNSUser> list;

}
