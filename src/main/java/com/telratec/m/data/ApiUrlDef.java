/*
 * Holds constant base addresses for the video and picture list service and for the two banner
 * endpoints.
 */
package com.telratec.m.data;

public class ApiUrlDef {

	public static final String TAG = "ApiUrlDef";

	public static final String GET_VIDEO_PICTURE_LIST = "http://api.cms.example/";

	public static final String AC_DATA = "http://203.0.113.15/bannerapi.php";

	public static final String AC_DATA_D = "http://203.0.113.15/bannerapi_d.php";
}
