/*
 * BaseModel response carrying an UnreadDataModel payload, with both a getter and a setter.
 */
package com.telratec.m.model;

import com.telratec.m.net.listener.BaseModel;

public class UnreadDataResp extends BaseModel {
    private UnreadDataModel data;

    public UnreadDataModel getData() {
        return data;
    }

    public void setData(UnreadDataModel data) {
        this.data = data;
    }
}
