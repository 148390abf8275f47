/*
 * Common JSON envelope read by parseBase. Response models extend it, so Gson fills these fields
 * alongside their own data.
 */
package com.telratec.m.net.listener;

import java.io.Serializable;

public class BaseModel implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public XSJNetError xsjNetError; 
	public boolean isSuccess;
	public int status;
	public int max_id;
	public String msg;
	public int returnCode;
	public int code;
	public String tips;
}
