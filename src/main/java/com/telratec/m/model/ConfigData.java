/*
 * One public string field holding a page URL for an activity list.
 */
package com.telratec.m.model;

public class ConfigData {

    public String app_op_activity_list_page_url;
}
