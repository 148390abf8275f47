/*
 * Read-only login result built from a JSON object. Fields are set only in the constructor and
 * exposed through getters, with no setters.
 */
package com.telratec.m.model;

import org.json.JSONObject;

public class VisitorLoginInfo {

    private String uid;
    private int result;
    private int status;
    private String token;
    private boolean newOpenId;
    private int userId;

    public String getUid() {
        return uid;
    }

    public int getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public boolean isNewOpenId() {
        return newOpenId;
    }

    public int getUserId() {
        return userId;
    }

    public VisitorLoginInfo(JSONObject jsonObject) {
        // A null object leaves every field at its default: null strings, zero ints and false.
        if (jsonObject != null) {
            // optString returns an empty string for a missing key, so an absent uid or token
            // becomes "" rather than null.
            uid = jsonObject.optString("uid");
            result = jsonObject.optInt("result");
            status = jsonObject.optInt("status");
            token = jsonObject.optString("token");
            newOpenId = jsonObject.optBoolean("newOpenId");
            // A missing or non-numeric userId leaves the default of 0.
            userId = jsonObject.optInt("userId");
        }
    }
}
