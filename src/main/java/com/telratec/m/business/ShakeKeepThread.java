/*
 * Keeps a long-lived socket to one HTTP endpoint and turns single-digit lines from the server into
 * Handler messages. The constructor parses the URL into host, port and a raw GET request; run
 * connects, sends the request, reads lines until the stream ends and then reconnects, repeating
 * while isRun holds. Each numeric line of one character that differs from the last status is
 * posted to inHandler with the digit as what. close clears isRun and shuts the socket down.
 */
package com.telratec.m.business;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;

public class ShakeKeepThread extends Thread {
    private static String HTTP_HEAD = "";
    private BufferedReader in;
    private OutputStream out;
    private String host = "";
    private int port = 8080;
    private String TAG = "xsj";
    /**
     * Read timeout in milliseconds; a connection silent longer than this throws
     * SocketTimeoutException, which triggers a reconnect.
     */
    private int timeout = 120000;// 120秒
    /**
     * Last status digit seen; starting from the constructor value means a repeat of that value
     * sends no message.
     */
    private int stuts = 0;
    private Socket client = null;
    /**
     * Loop flag for run; close clears it and reconnect sets it back.
     */
    private boolean isRun = true;

    private Handler inHandler;

    public ShakeKeepThread(String url, int stuts, Handler inHandler) {
        URI uri = URI.create(url);
        this.stuts = stuts;
        host = uri.getHost();
        port = uri.getPort();
        // A URL without an explicit port falls back to 8080.
        if (port == -1)
            port = 8080;
        // The path and query are joined with a "?" when a query is present, and the Host header is
        // a fixed value, not the URL host.
        HTTP_HEAD = "GET " + uri.getPath() + (uri.getQuery() == null ? "" : "?" + uri.getQuery())
                + " HTTP/1.1\r\nUser-Agent: android4.0\r\n" + "Host: "
                + "203.0.113.20:8080" + "\r\n" + "Accept: */*\r\n\r\n";
        this.inHandler = inHandler;
    }

    public void conn(){
        try {
            Log.d(TAG, "连接中……");
            client = new Socket(host, port);
            client.setKeepAlive(true);
            client.setSoTimeout(timeout);
            Log.d(TAG, "连接成功");
            isRun = true;
            in = new BufferedReader(new InputStreamReader(client.getInputStream()));
            out = client.getOutputStream();
            Log.d(TAG, "输入输出流获取成功");
            if (out != null)
                out.write(HTTP_HEAD.getBytes("UTF-8"));
        } catch (UnknownHostException e) {
            Log.d(TAG, "连接错误UnknownHostException 重新获取");
            e.printStackTrace();
            // An unknown host returns here; the loop in run retries the connection.
        } catch (IOException e) {
            Log.d(TAG, "连接服务器io错误");
            e.printStackTrace();
        } catch (Exception e) {
            Log.d(TAG, "连接服务器错误Exception"+e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        Log.i(TAG, "线程socket开始运行");
        conn();
        Log.i(TAG, "1.run开始");
        String data;
        while (isRun) {
            try {

                if (client != null) {
                    if (!client.isConnected() || client.isClosed()) {
                        reconnect();
                    }
                    sleep(500);
                    // Reads until the server closes the stream; readLine then returns null and the
                    // connection is reopened unless the thread is stopping.
                    while ((data = in.readLine()) != null) {
                        // Strips CR, LF and NUL characters and trims, e.g. "2\0" becomes "2" and
                        // counts as status 2.
                        data=data.replaceAll("\n|\r|\0", "").trim();
                        Log.d(TAG, "read data:" + data);
                        // Only one-character lines are statuses; longer lines such as HTTP headers
                        // are logged and ignored, and a non-digit character fails parsing and is
                        // skipped.
                        if (data.length() == 1) {
                            try {
                                Log.d(TAG, "read data=======:" + data);
                                int value = Integer.parseInt(data);
                                if (stuts != value) {
                                    stuts = value;
                                    Message msg = inHandler.obtainMessage();
                                    msg.what = value;
                                    inHandler.sendMessage(msg);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    if (isRun)
                        reconnect();
                } else {
                    Log.d(TAG, "没有可用连接");
                    conn();
                }
            } catch (EOFException e) {
                Log.d(TAG, "断开连接" + e.getMessage());
                e.printStackTrace();
                reconnect();
            } catch (SocketTimeoutException e) {
                Log.d(TAG, "socket连接超时" + e.getMessage());
                e.printStackTrace();
                reconnect();
            } catch (Exception e) {
                Log.d(TAG, "数据接收错误" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void close() {
        try {
            if (client != null) {
                isRun=false;
                Log.d(TAG, "close in");
                client.shutdownInput();
                Log.d(TAG, "close out");
                client.shutdownOutput();
                Log.d(TAG, "close client");
                client.close();
            }
        } catch (Exception e) {
            Log.d(TAG, "close err");
            e.printStackTrace();
        }
    }

    /**
     * A new value is seen only at the next loop check, not during a blocked read.
     */
    public void setIsRun(Boolean isRun){
        this.isRun=isRun;
    }

    public boolean getIsRun(){
        return isRun;
    }

    private void reconnect(){
        // close sets isRun false, so it is restored before connecting again.
        close();
        isRun = true;
        conn();
    }
}
