/*
 * Inherits SNSAPI's method and parsing and only supplies the version-report base URLs; REPORT
 * becomes the value of the act query parameter.
 */
package com.telratec.m.net.api;

import com.telratec.m.utils.GlobalData;

public class ReportAPI extends SNSAPI {
	public static final String DEBUG_URL = "http://203.0.113.10:8123/index.php?app=api&mod=VersionReport&act=";
	public static final String URL = "http://community.example/index.php?app=api&mod=VersionReport&act=";
	public static final String REPORT = "report";
	
	@Override
	public String getURL(String url) {
		return (GlobalData.DEBUG?DEBUG_URL : URL)+url;
	}
}
