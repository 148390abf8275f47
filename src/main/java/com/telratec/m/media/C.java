/*
 * Constants for a local HTTP proxy: the loopback address, the default port, text pieces for
 * reading a GET request line and writing a response status line, and a buffer directory on
 * external storage.
 */
package com.telratec.m.media;

import android.os.Environment;

/**
 * MPProxy配置类
 */
public class C {

    public static final int HTTP_PORT = 80;//默认HTTP端口号

    public static final String LOCAL_IP_ADDRESS = "127.0.0.1";//代理服务器IP地址(通常情况下不需要设置其它值)

    /**
     * HTTP请求相关的常量定义
     */
    public static final String HTTP_REQUEST_BEGIN = "GET ";
    public static final String HTTP_REQUEST_LINE1_END = " HTTP/";
    public static final String HTTP_RESPONSE_BEGIN = "HTTP/1.1 ";
    /**
     * CRLF CRLF is the blank line that ends an HTTP header block.
     */
    public static final String HTTP_BODY_END = "\r\n\r\n";

    public static String getBufferDir(){
        // Rebuilt on each call from the external storage root, so /sdcard gives
        // /sdcard/ProxyBuffer/files; the directory is not created here.
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/ProxyBuffer/files";
        return dir;
    }
}
