/*
 * Event object that carries only an error message, fixed at construction since there is no setter.
 */
package com.telratec.m.event;

/**
 * 增量升级合成失败
 */
public class EventPatchError {

    private String errorMsg;

    public EventPatchError(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
