/*
 * Keeps a WebSocket open to an IM server at the host and port from the given info, sending the
 * guid as a session cookie, and only logs what it receives. On each error it schedules a reconnect
 * on the main looper, with a delay that grows by 5 seconds per error. close() sets the closed flag
 * and cancels any pending reconnect, while restart() closes and then connects anew.
 */
package com.telratec.m.controller;

import android.os.Handler;
import android.os.Looper;

import com.codebutler.android_websockets.WebSocketClient;
import com.telratec.m.model.IMServerInfo;
import com.telratec.m.utils.LogUtils;

import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MsgWebSocketThread extends Thread {
	private WebSocketClient mWebClient;
	private Handler mHandler;
	private IMServerInfo mServerInfo;
	private int count;
	/**
	 * Set by close() and start(), and read in the client's callbacks and in delayed runnables,
	 * hence volatile.
	 */
	private volatile boolean mClosed;
	
	public MsgWebSocketThread(IMServerInfo msg) {
		mServerInfo = msg;
		mHandler = new Handler(Looper.getMainLooper());
		count = 0;
	}
	
	@Override
	public void start() {
		mClosed = false;
		final String wsuri = "ws://" + mServerInfo.szHost + ":" + mServerInfo.nPort;
		List<BasicNameValuePair> extraHeaders = Collections.singletonList(
		        new BasicNameValuePair("Cookie", "session=" + mServerInfo.guid)
		); 
		mWebClient = new WebSocketClient(URI.create(wsuri), new WebSocketClient.Listener() {
			@Override
			public void onConnect() {
				LogUtils.d("onConnect Status: Connected to " + wsuri);
				// A successful connect resets the backoff, so the next error waits 5 seconds
				// again.
				count = 0;
			}

			@Override
			public void onMessage(String message) {
				LogUtils.d("onTextMessage: " + message);
			}
			
			@Override
			public void onMessage(byte[] binval) {
				String msg = new String(binval);
				LogUtils.d("onTextMessage: " + msg);
			}			

			@Override
			public void onDisconnect(int code, String reason) {
				LogUtils.d("onDisconnect: " + reason);
			}

			@Override
			public void onError(Exception error) {
				error.printStackTrace();
				LogUtils.d("连接IM websocket超时。");
				if(mClosed) {
					return;
				}
				// Delay is 5000 * count ms: 5 s after the first error, 10 s after the second,
				// capped at 24 steps, which is 120 s.
				if(count < 24) { // 重连间隔每次加5秒，最多 24 * 5 秒
					count++;
				}
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Checked again because close() may run during the delay.
						if(!mClosed) {
							restart();
						}
					}
				}, 1000 * 5 * count);
			}
			
		}, extraHeaders);
		mWebClient.connect();
	}
	
	@Override
	public void run() {
		start();
	}
	
	public void restart() {
		// close() leaves mClosed true and clears pending reconnects; start() then sets it back to
		// false for the new client.
		close();
		start();
	}
	
	public void close() {
		mClosed = true;
		mHandler.removeCallbacksAndMessages(null);
		if(mWebClient.isConnected()) {
			mWebClient.disconnect();
		}
	}

	public boolean isConnected() {
		return mWebClient.isConnected();
	}
}
