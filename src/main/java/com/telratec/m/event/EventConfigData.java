/*
 * Event wrapping one ConfigData instance, which is set only by the constructor and read back
 * through its getter.
 */
package com.telratec.m.event;

import com.telratec.m.model.ConfigData;

public class EventConfigData {

    private ConfigData configData;

    public EventConfigData(ConfigData configData) {
        this.configData = configData;
    }

    public ConfigData getConfigData() {
        return configData;
    }
}
