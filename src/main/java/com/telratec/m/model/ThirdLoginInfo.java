/*
 * Passport id, token, and third-party account id, nickname and custom value.
 */
package com.telratec.m.model;

public class ThirdLoginInfo {
    public String passportId;
    public String token;
    public String tpAccountId;
    public String tpNickName;
    public String custom;
}
