/*
 * Same shape with an UploadTokenModel payload; only data has accessors.
 */
package com.telratec.m.model;

public class UploadTokenResp {
    private UploadTokenModel data;
    private int code;
    private String msg;

    public UploadTokenModel getData() {
        return data;
    }

    public void setData(UploadTokenModel data) {
        this.data = data;
    }
}
