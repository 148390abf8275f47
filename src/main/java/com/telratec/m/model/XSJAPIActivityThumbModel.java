/*
 * One thumbnail with id, image, link type, link and alt text, all strings.
 */
package com.telratec.m.model;

public class XSJAPIActivityThumbModel {
	public String id;
	public String thumb;
	public String urlType;
	public String url;
	public String alt;
}
