/*
 * Win flag, status, sub url, stage string and lottery status.
 */
package com.telratec.m.model;

public class XSJOLActivityModel {
    public boolean is_win;
    public int status;
    public String sub_url;
    public String stage;
    public int lottery_status;
}
