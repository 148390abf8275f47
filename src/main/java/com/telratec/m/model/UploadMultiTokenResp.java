/*
 * Response holding a TokenListModel payload plus a code and message; only the payload has
 * accessors.
 */
package com.telratec.m.model;

public class UploadMultiTokenResp {
    private TokenListModel data;
    private int code;
    private String msg;

    public TokenListModel getData() {
        return data;
    }

    public void setData(TokenListModel data) {
        this.data = data;
    }
}
