/*
 * Envelope for XsjJsonRequest responses; success requires ret to equal "ok".
 */
package com.telratec.m.net.listener;

public class JsonBaseModel {
    public boolean isSuccess;
    public String ret;
    public XSJNetError xsjNetError;
}
