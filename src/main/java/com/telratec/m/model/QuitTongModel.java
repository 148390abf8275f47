/*
 * Names which role leaves which tong, both by long id.
 */
package com.telratec.m.model;

/**
 * 角色退出帮会
 */
public class QuitTongModel {
	public long role_id;
	public long tong_id;
}
