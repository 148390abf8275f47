/*
 * Static helpers for an Android app, most of them reading GlobalData.application or a passed
 * Context. They report network availability and type, open a user profile in a social app with a
 * web fallback, read image sizes from URLs, format relative times, check emails and mobile
 * numbers, inflate list footer views, encode query strings, read version and device info, control
 * the keyboard and switch push aliases. The network helpers share getNetworkInfo, and the three
 * footer builders follow one pattern. Anything that reads GlobalData.application needs it set
 * before the call.
 */
package com.telratec.m.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.telratec.m.R;

import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemUtils {
	/**
	 * The values that getNetworkSubType returns.
	 */
	public static final String TYPE_UNKNOWN = "UNKNOWN";
	public static final String TYPE_WIFI = "wifi";
	public static final String TYPE_NONE = "none";
	public static final String TYPE_2G = "2g";
	public static final String TYPE_3G = "3g";

	/**
	 * 获取当前网络类型
	 * 
	 * @return 网络类型，返回为|wifi|:wifi,|none|:无网络,|2g|:2G,|3g|:3G,|UNKNOWN|:未知网络
	 */
	public static String getNetworkSubType() {

		NetworkInfo info = getNetworkInfo();
		// A null info means there is no active network; the connected check queries the active
		// network a second time.
		if (info == null || !SystemUtils.isNetworkAvailable()) {
			return TYPE_NONE;
		}

		return getTypeName(info);

	}

	/**
	 * Asks ConnectivityManager for the active network; the result is null when there is none.
	 */
	private static NetworkInfo getNetworkInfo() {
		Context context = GlobalData.application;
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		return info;
	}

	/**
	 * 判断当前有没有可用的网络。
	 * 
	 * @return
	 */
	public static boolean isNetworkAvailable() {

		NetworkInfo info = getNetworkInfo();

		return info != null ? info.isConnected() : false;

	}

	/**
	 * 检查网络连结，没有连结就toast网络错误.
	 * 
	 * @return true 表示网络可用，false 表示网络不可用
	 */
	public static boolean checkNetWork() {
		if (!isNetworkAvailable()) {
			// Shows a centred short toast, then reports that the network is unavailable.
			ToastUtil.showToastCenterShort(GlobalData.application, R.string.net_no_connection);
			return false;
		}
		return true;
	}

	/**
	 * Mobile CDMA, EDGE and GPRS map to 2g; the listed HSDPA through IDEN subtypes map to 3g; any
	 * other mobile subtype, LTE for example, maps to UNKNOWN.
	 */
	private static String getTypeName(NetworkInfo info) {
		String typeName = TYPE_UNKNOWN;

		int subtype = info.getSubtype();
		int type = info.getType();
		if (type == ConnectivityManager.TYPE_MOBILE) {
			if (TelephonyManager.NETWORK_TYPE_CDMA == subtype) {

				typeName = TYPE_2G;

			} else if (TelephonyManager.NETWORK_TYPE_EDGE == subtype) {

				typeName = TYPE_2G;

			} else if (TelephonyManager.NETWORK_TYPE_GPRS == subtype) {

				typeName = TYPE_2G;

			} else if (TelephonyManager.NETWORK_TYPE_HSDPA == subtype) {

				typeName = TYPE_3G;

			} else if (TelephonyManager.NETWORK_TYPE_UMTS == subtype) {

				typeName = TYPE_3G;

			} else if (TelephonyManager.NETWORK_TYPE_EVDO_A == subtype) {

				typeName = TYPE_3G;

			} else if (TelephonyManager.NETWORK_TYPE_EVDO_0 == subtype) {

				typeName = TYPE_3G;

			} else if (TelephonyManager.NETWORK_TYPE_EVDO_B == subtype) {

				typeName = TYPE_3G;

			} else if (TelephonyManager.NETWORK_TYPE_HSPA == subtype) {

				typeName = TYPE_3G;

			} else if (TelephonyManager.NETWORK_TYPE_HSUPA == subtype) {

				typeName = TYPE_3G;

			} else if (TelephonyManager.NETWORK_TYPE_IDEN == subtype) {

				typeName = TYPE_3G;

			} else {

				typeName = TYPE_UNKNOWN;

			}

		} else {

			// Every type other than mobile is reported as wifi, not just TYPE_WIFI.
			typeName = TYPE_WIFI;

		}
		return typeName;
	}

	public static void println(String str) {
		if (GlobalData.DEBUG) {
			// Prints only when GlobalData.DEBUG is set, tagging the message with the class and
			// method found at a fixed depth of the current stack trace.
			System.out.println("类名：" + Thread.currentThread().getStackTrace()[3].getClassName() + " 方法："
					+ Thread.currentThread().getStackTrace()[3].getMethodName() + "\n信息：" + str);
		}
	}

	/**
	 * The %s placeholder takes the nickname as it is, with no URL encoding.
	 */
	public static final String SINA_WEIBO_URI = "sinaweibo://userinfo?nick=%s&sid=";

	/**
	 * 
	 * 打开新浪微博用户客户端
	 * 
	 * @param context
	 * @param url
	 *            无法打开客户端时使用的网页地址
	 * @param nickName
	 *            新浪微博用户昵称
	 */

	public static void openWeibo(Context context, String url, String nickName) {
		// With no nickname there is no app URI to build, so the web page opens directly.
		if (TextUtils.isEmpty(nickName)) {
			DetailLogic.openWebBowseActivity(context, url);
			return;
		}
		String uriStr = String.format(SINA_WEIBO_URI, nickName);

		Intent intent = new Intent(Intent.ACTION_VIEW);

		Uri uri = Uri.parse(uriStr);

		intent.setData(uri);

		// Restricting the intent to one package lets the query below check whether that client app
		// is installed.
		intent.setPackage("com.sina.weibo");

		List<ResolveInfo> resolveInfoList = context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		// The web page is also opened when no activity resolves or when starting the app throws.
		if (resolveInfoList != null && !resolveInfoList.isEmpty()) {

			try {

				context.startActivity(intent);

			} catch (Exception e) {
				DetailLogic.openWebBowseActivity(context, url);
				e.printStackTrace();
			}

		} else {
			DetailLogic.openWebBowseActivity(context, url);
		}

	}

	/**
	 * 获取图片地址中的宽度和高度 地址以_width*height.xxx.xxx结尾
	 * 
	 * @param url
	 *            图片地址
	 * @return int[width heitht]
	 */
	private static String mPattern = "_([0-9]+)\\*([0-9]+)\\.[\\w]+\\.[\\w]+$";

	/**
	 * Reads width and height from a URL ending in "_W*H.ext.ext". Example: "a_640*480.jpg.webp"
	 * gives {640, 480}. It returns null when nothing matches, or when a number is too big for an
	 * int.
	 */
	public static int[] getImagSize(String imag_url) {
		int[] size = null;
		String sizeStr_width = null;
		String sizeStr_heitht = null;
		Pattern pattern = Pattern.compile(mPattern);
		Matcher matcher = pattern.matcher(imag_url);
		if (matcher.find()) {
			if (matcher.groupCount() > 1) {
				sizeStr_width = matcher.group(1);
				sizeStr_heitht = matcher.group(2);
			}
		}
		if (!TextUtils.isEmpty(sizeStr_width) && !TextUtils.isEmpty(sizeStr_heitht)) {
			try {
				int icon_width = Integer.valueOf(sizeStr_width);
				int icon_height = Integer.valueOf(sizeStr_heitht);
				size = new int[] { icon_width, icon_height };
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return size;
	}

	/**
	 * Only the later two of these static formatters are used; DatetoString creates them.
	 */
	private static SimpleDateFormat sdfdate = null;
	private static SimpleDateFormat sdfdate1;
	private static SimpleDateFormat sdfdate2;

	/**
	 * Returns "" when time is 0 or when nowTime cannot be parsed; an empty nowTime means the
	 * current clock time.
	 */
	public static String DatetoString(long time, String nowTime) {

		if (time == 0) {
			return "";
		}
		Date d1 = new Date(time);

		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
		// This local hides the static field, so the null check below always passes and all three
		// formatters are rebuilt on every call.
		SimpleDateFormat sdfdate = null;
		Date now = null;
		Date d3 = null;
		try {
			if (sdfdate == null) {
				sdfdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sdfdate1 = new SimpleDateFormat("MM-dd HH:mm");
				sdfdate2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			}
			if (TextUtils.isEmpty(nowTime)) {
				now = new Date();
			} else {

				now = sdfdate.parse(nowTime);
			}
			String d2String = sdfDate.format(now);

			// Formatting now as a date only and parsing it back gives midnight at the start of
			// now's day.
			d3 = sdfDate.parse(d2String);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		// Example: now 12:00 and time 11:15 give 2700 seconds, or 45 minutes, so the result is
		// "45分钟前".
		long diff = now.getTime() - d1.getTime();// 差值为毫秒
		long seconds = diff / 1000;
		long hours = seconds / (60 * 60);
		long minutes = seconds / 60;

		if (seconds >= 0 && seconds < 60) {
			return "几秒前";
		} else if (minutes >= 1 && minutes < 60) {
			return minutes + "分钟前";
		} else if (hours >= 1 && hours < 24) {
			return hours + "小时前";
		} else {
			// Once 24 hours or more have passed, this measures from the time to today's midnight.
			// Example: now day 3 at 23:00 and time day 2 at 20:00 give 4 hours, so the result is
			// "昨天".
			seconds = (d3.getTime() - d1.getTime()) / 1000;
			if (seconds < 24 * 60 * 60) {
				return "昨天";
			}
			SimpleDateFormat sdfD = new SimpleDateFormat("yyyy");
			String yd2 = sdfD.format(now);
			String yd1 = sdfD.format(d1);
			// Times in the same calendar year leave the year out.
			if (yd2.equals(yd1)) {
				return sdfdate1.format(d1);
			} else {
				return sdfdate2.format(d1);
			}
		}

	}

	/**
	 * Reads the pixel width from the Activity's default display; any other Context gives 0.
	 */
	@SuppressWarnings("deprecation")
	public static int getDisplayWidth(Context context) {
		int screenWidth = 0;
		if (context instanceof Activity) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
		}
		return screenWidth;
	}
	
	/**
	 * Same lookup as getDisplayWidth, but for height.
	 */
	@SuppressWarnings("deprecation")
	public static int getDisplayHeight(Context context) {
		int screenHeight = 0;
		if (context instanceof Activity) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			// This returns the height in pixels. A non-Activity context gives 0.
			screenHeight = dm.heightPixels;
		}
		return screenHeight;
	}

	/**
	 * 格式化单位
	 * 
	 * @param size
	 * @return
	 */
	public static String formatFileSize(String format, float size) {
		// Takes size as bytes and divides it by 1024 twice before formatting. Example: format
		// "0.00" and 5242880 give "5.00MB".
		DecimalFormat df = new DecimalFormat(format);
		String fileSizeString = df.format(size / 1024f / 1024f) + "MB";
		return fileSizeString;
	}

	/**
	 * 精确到分钟的时间
	 * 
	 * @param time
	 * @return
	 */
	public static String getDataStrMMDDHHMM(final long time) {
		String resStr = "";
		try {
			// A new formatter is made on each call and uses the device's default time zone.
			SimpleDateFormat sdfdate = new SimpleDateFormat("MM-dd HH:mm");
			resStr = sdfdate.format(new Date(time));

		} catch (Throwable e1) {

		}
		return resStr;
	}

	/**
	 * yyyy:月:日
	 * 
	 * @param time
	 * @return
	 */
	public static String getDataStryyyyMMDD(final long time) {
		String resStr = "";
		try {
			SimpleDateFormat sdfdate = new SimpleDateFormat("yyyy-MM-dd");
			resStr = sdfdate.format(new Date(time));

		} catch (Throwable e1) {

		}
		return resStr;
	}

	/**
	 * Uses ANDROID_ID first; if that is null or empty, it falls back to the telephony device id.
	 */
	public static String getUUID(Context context) {
		String uuid = android.provider.Settings.Secure.getString(context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(uuid)) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			uuid = telephonyManager.getDeviceId();
		}
		return uuid;
	}

	/**
	 * 检测email规则是否正确。
	 * 
	 * @param email
	 * @return
	 */
	public static boolean checkIsEmail(String email) {

		// matches() needs the whole string to fit: a local part of letters, digits, '-' or '_',
		// one or more '@', letters or digits, then an unescaped '.' that matches any character,
		// and a final letter or digit.
		Pattern p = Pattern.compile("[a-zA-Z0-9-_]+@+[a-zA-Z0-9]+.+[a-zA-Z0-9]");

		Matcher m = p.matcher(email);

		boolean b = m.matches();

		return b;

	}

	/**
	 * 验证字符串是否是正确的手机号
	 * 
	 * @param str
	 * @return boolean
	 */
	public static boolean isMobileNumber(String str) {

		// Accepts 11 digits starting with 13x, 145 or 147, 15x except 154, or 18x, followed by
		// eight more digits.
		String reg = "^((13[0-9])|(14[5,7])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/** 获取ListView底部加载动画状态 **/
	public static View getFooterView(Context context) {
		// Inflating with the application context means the view never refers back to the Activity.
		Context c = context;
		if (context instanceof Activity) {
			c = context.getApplicationContext();
		}
		final View footerView = LayoutInflater.from(c).inflate(R.layout.kalagame_base_refresh_footer, null);
		// All three footer builders tag their view "footer".
		footerView.setTag("footer");
		return footerView;
	}
	
	
	/** 获取ListView底部线状态 **/
	public static View getSpaceView(Context context) {
		Context c = context;
		if (context instanceof Activity) {
			c = context.getApplicationContext();
		}
		final View footerView = LayoutInflater.from(c).inflate(R.layout.layout_space_view, null);
		footerView.setTag("footer");
		return footerView;
	}
	
	
	/** 获取ListView底部无更多view **/
	public static View getNoMoreView(Context context) {
		Context c = context;
		if (context instanceof Activity) {
			c = context.getApplicationContext();
		}
		final View footerView = LayoutInflater.from(c).inflate(R.layout.item_nodata_footer, null);
		footerView.setTag("footer");
		return footerView;
	}

	/** 判断手机是否正在使用wifi网络上网 **/
	public static boolean checkIsWifi(Context context) {
		// True only when the wifi network's state is CONNECTED, whatever the active network is.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取WIFI网络的连接情况
		NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (wifi != null && wifi == NetworkInfo.State.CONNECTED) { // 判断是否正在使用WIFI网络
			return true;
		}
		return false;
	}

	/** 方法描述判断是否显示图片 **/
	public static boolean shouldLoadImage(Context context) {
		// Always returns true; the context is not used.
		return true;
	}

	/** 方法描述拼接post参数 **/
	public static String encodeParams(Map<String, String> params) {
		if (params == null || params.size() == 0) {
			return "";
		}
		StringBuilder buf = new StringBuilder();
		int i = 0;
		Object[] keys = params.keySet().toArray();
		Arrays.sort(keys);
		for (i=0;i<keys.length; i++) {
			String key = (String) keys[i];
			if (i != 0) {
				buf.append("&");
			}
			try {
				buf.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(params.get(key), "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return buf.toString();
	}
	/**
	 * Measures the text's drawn width in pixels with the view's paint, cut down to an int.
	 */
	public static int getTextLength(TextView view) {
		TextPaint paint = view.getPaint();
		String text = view.getText().toString();
		int textLength = (int) paint.measureText(text);
		return textLength;
	}
	/** 获取版本名 **/
	public static String getVersionName(Context context) {
		// Stays "" if the package lookup throws.
		String version = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**获取应用版本号**/
	public static int getVersionCode(Context context) {
		// Stays 0 if the package lookup throws.
		int versionCode = 0;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/* 检查外部存储器是否可用 */
	public boolean isExternalStorageWritable() {
		// This is an instance method, so calling it needs a SystemUtils object; a card mounted
		// read-only does not count as MEDIA_MOUNTED.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 获取空闲内存
	 * @return
	 */
	public static long getAvailMemory() {// 获取android当前可用内存大小
		// availMem is given in bytes.
		ActivityManager am = (ActivityManager) GlobalData.application.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// mi.availMem; 当前系统的可用内存
		return  mi.availMem;
	}
	/** 获取机器id **/
	public static String getUuid() {
		Context context = GlobalData.application;
		// Unlike getUUID, this falls back to the device id only when ANDROID_ID is null, not when
		// it is empty.
		String uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (uuid == null) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			uuid = tm.getDeviceId();
		}
		return uuid;
	}
	/** 显示输入法键盘 **/
	public static void showKeyboard(View v){
		 InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		 // Flag 0 asks for the keyboard with no extra show options.
		 imm.showSoftInput(v,0);
	}
	/** 隐藏输入法键盘 **/
	public static void hideKeyboard(View v) {
		 InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		 // Hides the keyboard using the window token of the given view.
		 imm.hideSoftInputFromWindow(v.getWindowToken(),0);
	}
	
	/**
	 * 取消所有的推送，设置新用户
	 */
	public static void setPushAlias(Context context, String userId){
		/**取消所有的推送**/
		List<String> allAlias = MiPushClient.getAllAlias(context.getApplicationContext());
		// Removes every registered alias except one equal to userId, then sets userId, so the
		// device ends up with only the current user's alias.
		for (String string : allAlias) {
			if (!string.equals(userId)) {
				MiPushClient.unsetAlias(context.getApplicationContext(),string, null);
			}
		}
		/**设置推送别名**/
		LogUtils.d("setPushAlias:"+userId);
		MiPushClient.setAlias(context.getApplicationContext(), userId, null);
	}
	
	/**
	 * 获取当前手机的macAdd
	 * @param context
	 * @return
	 */
	public static String getMacAddress(Context context){
		// 如果是6.0以下，直接通过wifimanager获取
		String macAddress = "";
		// Below API 23 the address comes from WifiInfo; if that throws, macAddress stays "".
		if(Build.VERSION.SDK_INT<23){
			try{
				WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiMan.getConnectionInfo();
				macAddress = wifiInfo.getMacAddress();
				LogUtils.d("手机macAdd:"+macAddress);
			}catch (Exception e){
				e.printStackTrace();
			}
		}else{
			try {
				// From API 23 on, only the interface named wlan0 is read; if it has no hardware
				// address, the result is "".
				List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
				for (NetworkInterface nif : all) {
					if (!nif.getName().equalsIgnoreCase("wlan0"))
						continue;
					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes == null) {
						return "";
					}

					StringBuilder res1 = new StringBuilder();
					for (byte b : macBytes) {
						// Each byte is written as two uppercase hex digits followed by a colon.
						// Example: bytes 0x0A and 0x1B give "0A:1B:" before trimming.
						res1.append(String.format("%02X:", b));
					}

					if (res1.length() > 0) {
						// Drops the trailing colon.
						res1.deleteCharAt(res1.length() - 1);
					}
					return res1.toString();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Returned when no wlan0 interface exists or listing the interfaces throws.
			return "02:00:00:00:00:00";
		}
		return macAddress;
	}
}
