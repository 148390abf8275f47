/*
 * Article record in which every field is a String, including id, status, listorder and the times.
 * Callers must parse numbers and times themselves.
 */
package com.telratec.m.model;

public class XSJAPIArticleModel {
	public String typeid;
	public String title;
	public String style;
	public String thumb;
	public String url;
	public String description;
	public String posids;
	public String islink;
	public String attribute;
	public String username;
	public String author;
	public String from;
	public String inputtime;
	public String updatetime;
	public String status;
	public String id;
	public String keywords;
	public String catid;
	public String listorder;
	public String sysadd;
}
