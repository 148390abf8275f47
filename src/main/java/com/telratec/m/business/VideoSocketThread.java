/*
 * Runs a background loop that holds one long-lived socket, sends an HTTP GET subscribing to a
 * topic built from the video id, and reads the streamed reply line by line. Each line holding a
 * JSON object that is not a heartbeat is parsed into a BarrageInfo and posted to the Handler with
 * what set to 1. Any end of stream, read timeout or I/O failure while isRun is true leads to
 * reconnect, which closes and reopens the socket. Calling close from another thread sets isRun to
 * false and shuts the socket, so the blocked read fails and the loop exits without reconnecting.
 */
package com.telratec.m.business;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telratec.m.model.BarrageInfo;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class VideoSocketThread extends Thread {
    private static final String HTTP_HEAD = "GET /sub?topic=resource_627&channel=nsq_to_android HTTP/1.1\r\n" +
    		"User-Agent: android4.0\r\nHost: 203.0.113.20:8080\r\n" +
    		"Accept: */*\r\n\r\n";

    private Handler inHandler;
    private BufferedReader in;
    private OutputStream out;
    private String host = "203.0.113.20";
    private int port = 8080;
    private String mVideoId;
    private String TAG = "xsj";
    /**
     * Read timeout in milliseconds. If no line arrives for 120 seconds, readLine throws
     * SocketTimeoutException and run reconnects.
     */
    private int timeout = 120000;  
    private Socket client = null; 
    /**
     * Loop flag for run. conn sets it back to true, so reconnect, which calls close first, leaves
     * it true again once the new connection is made.
     */
    private boolean isRun = true;
    private Gson gson;

    public VideoSocketThread(Handler handler, String videoId) {
        inHandler = handler;
        mVideoId = videoId;
        gson = new Gson();
    }
    
    /**
     * Builds the subscription request each time from the current video id, host and port. For a
     * video id of 42 the request line asks for topic resource_42, followed by User-Agent, Host and
     * Accept headers and the blank line that ends the header block.
     */
    private String getWriteString() {
        StringBuilder sb = new StringBuilder();
        sb.append("GET /sub?topic=resource_");
        sb.append(mVideoId);
        sb.append("&channel=nsq_to_android HTTP/1.1\r\n");
        sb.append("User-Agent: android4.0\r\nHost: ");
        sb.append(host);
        sb.append(":");
        sb.append(port);
        sb.append("\r\n");
        sb.append("Accept: */*\r\n\r\n");
        
        return sb.toString();
    }

    /**
     * Opens the socket, wraps its input in a line reader and writes the request; any failure is
     * only logged. If the socket constructor fails, client keeps its earlier value: null on the
     * first try, or the closed old socket after a reconnect, which run detects through isClosed
     * before reconnecting again.
     */
    public void conn() {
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
            
            if (out != null) {
            	out.write(getWriteString().getBytes("UTF-8"));
            }
        } catch (UnknownHostException e) {
            Log.d(TAG, "连接错误UnknownHostException 重新获取");
            e.printStackTrace();
            // An unknown host returns here; the loop in run retries the connection.
        }catch(IOException e){  
        	Log.d(TAG, "连接服务器io错误");
            e.printStackTrace();
        } catch (Exception e) {
            Log.d(TAG, "连接服务器错误Exception" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Resends the subscription request on the current stream and flushes it; out must already be
     * set by a successful conn.
     */
    public void pub() {
        try {
            out.write(getWriteString().getBytes("UTF-8"));
            out.flush();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        Log.i(TAG, "线程socket开始运行");
        conn();
        Log.i(TAG, "1.run开始");
        // Each pass either reads until the stream ends or, with no socket yet, tries conn again.
        while (isRun) {
            try {        	
                if (client != null) {
                    if (!client.isConnected() || client.isClosed()) {
                        reconnect();
                    }

                    String message = null;
                    // Blocks until a line arrives; a null return means the stream ended and the
                    // connection is rebuilt while isRun is true.
                    while((message = in.readLine()) != null) {
                    	// Newlines, carriage returns and NUL characters are stripped before
                    	// parsing, while the filter below still tests the raw line.
                    	String res = message.replaceAll("\n|\r|\0", "");
                    	Log.d(TAG, "read data:" + res);
                    	// Only lines with an opening brace and without the heartbeat marker are
                    	// parsed; heartbeat lines and plain text are just logged.
                    	if (message.indexOf("{") != -1 && message.indexOf("_heartbeat_") == -1) {
                    		BarrageInfo barrageInfo = gson.fromJson(res,
                                    new TypeToken<BarrageInfo>() {}.getType());
                    		if (barrageInfo != null) {
                                // obtainMessage takes a pooled Message bound to this handler. The
                                // receiver matches what == 1 to find the BarrageInfo in obj.
                                Message msg = inHandler.obtainMessage();
                                msg.what = 1;
                                msg.obj = barrageInfo;
                                inHandler.sendMessage(msg);
                            }
                    	}
                    }
                    if (isRun) {
                        reconnect();
                    }

                } else {
                    Log.d(TAG, "没有可用连接");
                    conn();
                }
            }catch(EOFException e){  //关闭连接  
                Log.d(TAG, "断开连接" + e.getMessage());
                e.printStackTrace();
                reconnect();
            } catch(SocketTimeoutException e) {
                Log.d(TAG, "socket连接超时" + e.getMessage());
                e.printStackTrace();
                reconnect();
            } catch (Exception e) {
                Log.d(TAG, "数据接收错误" + e.getMessage());
                e.printStackTrace();
                // Other exceptions, such as a JSON parse failure, do not reconnect; the next pass
                // goes on reading from the same stream.
                if (isRun && e instanceof IOException) {
                    reconnect();
                }
            }
        }
    }
    
    /**
     * Sets isRun to false before shutting input and output, so a read that fails because of the
     * shutdown ends run instead of reconnecting. Nothing happens if no socket was ever made.
     */
    public void close() {
        try {
            if (client != null) {
                isRun = false;
                
                Log.d(TAG, "close in");
                client.shutdownInput();
                
                Log.d(TAG, "close out");
                client.shutdownOutput();
                
                Log.d(TAG, "close client");
                client.close();
            }
        } catch(Exception e) {
            Log.d(TAG, "close err");
            e.printStackTrace();
        }
    }
    
    public void setIsRun(Boolean isRun) {
        this.isRun = isRun;
    }
    
    /**
     * Always closes before opening, and conn then restores isRun to true.
     */
    private void reconnect() {
        // 取消前面的连接信息
        close();
            
        // 建立新的连接
        conn();
    }

}
