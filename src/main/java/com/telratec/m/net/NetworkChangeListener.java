/*
 * Callback that receives the new connected state from NetworkChangeReceiver.
 */
package com.telratec.m.net;

public interface NetworkChangeListener {

	/** 网络连接状态变化 */
	public abstract void onNetworkChange(Boolean isConnected);

}
