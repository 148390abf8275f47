/*
 * Payload holding the ModeSNSUserGroup entries read from the list key.
 */
package com.telratec.m.net.model;

import com.telratec.m.model.ModeSNSUserGroup;

import java.io.Serializable;
import java.util.List;

public class NetModelSNSUserGroupInfo implements Serializable {
	public List<ModeSNSUserGroup> list;
}
