/*
 * A tips string and an integer status.
 */
package com.telratec.m.model;

public class XSJOLActivityShakeModel {
    public String tips;
    public int status;
}
