/*
 * Carries a single integer status value.
 */
package com.telratec.m.model;

public class ServerStatusInfo {
	public int status;
}
