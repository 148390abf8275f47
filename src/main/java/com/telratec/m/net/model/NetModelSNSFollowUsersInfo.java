/*
 * Payload that splits ModeSNSUser entries into errorlist and successlist, taken from the JSON keys
 * of those names.
 */
package com.telratec.m.net.model;

import com.telratec.m.model.ModeSNSUser;

import java.io.Serializable;
import java.util.List;

public class NetModelSNSFollowUsersInfo implements Serializable {
	public List<ModeSNSUser> errorlist;
	public List<ModeSNSUser> successlist;

}
