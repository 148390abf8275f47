/*
 * BaseModel carrying a ConfigData object in data, with a getter and setter.
 */
package com.telratec.m.model;

import com.telratec.m.net.listener.BaseModel;

public class ConfigModel extends BaseModel {
    private ConfigData data;

    public ConfigData getData() {
        return data;
    }

    public void setData(ConfigData data) {
        this.data = data;
    }
}
