/*
 * Result codes returned by the recorder's start method. getErrorInfo maps each to a Chinese
 * message; E_UNKOWN and any unknown code share the recording-permission message.
 */
package com.telratec.m.media;

/**
 * 录音结果码
 */
public class ErrorCode {

    public static final int SUCCESS = 1000;
    public static final int E_NOSDCARD = 1001;
    public static final int E_STATE_RECODING = 1002;
    public static final int E_UNKOWN = 1003;

    public static String getErrorInfo(int errorCode) {
        switch (errorCode) {
            case SUCCESS:
                return "录音成功";
            case E_NOSDCARD:
                return "没有SD卡，无法存储录音数据";
            case E_STATE_RECODING:
                return "正在录音中，请先停止录音";
            case E_UNKOWN:
            default:
                return "无法录音，请检查录音权限";
        }
    }
}
