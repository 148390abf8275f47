/*
 * A status code paired with an XSJOLActivityModel under tips.
 */
package com.telratec.m.model;

public class XSJOLActivityInfo {
    public int status;
    public XSJOLActivityModel tips;
}
