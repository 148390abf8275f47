/*
 * Mutable page-switch request: target and source classes, optional Serializable data, a number,
 * and a kill-previous flag defaulting to false.
 */
package com.telratec.m.event;

import java.io.Serializable;

public class EventChangePage {

	public Class target;

	public Class from;

	public Serializable data;

	public int targetNum;

	public boolean killPrevious = false;

}
