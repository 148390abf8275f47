/*
 * Callbacks that PackageChangeReceiver fires with the broadcast's data string when a package is
 * installed, removed or replaced.
 */
package com.telratec.m.net;

public interface PackageChangeListener {

	public abstract void onInstallPackage(String packageName);

	public abstract void onUnInstallPackage(String packageName);

	/** 程序的信息改变了也就是覆盖安装了 */
	public abstract void onReplacePackage(String packageName);

}
