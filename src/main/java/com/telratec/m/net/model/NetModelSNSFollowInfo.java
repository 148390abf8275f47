/*
 * Payload with the is_follow field, which Gson reads as an int.
 */
package com.telratec.m.net.model;

import java.io.Serializable;

public class NetModelSNSFollowInfo implements Serializable {
	public int is_follow;

}
