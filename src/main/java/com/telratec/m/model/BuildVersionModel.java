/*
 * Three public integers: a vippass value and two minimum version numbers.
 */
package com.telratec.m.model;

public class BuildVersionModel {

	public int vippass;
	public int minADVersion;
	public int minVersion;
}
