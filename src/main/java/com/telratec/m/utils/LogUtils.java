/*
 * Writes debug and error lines to logcat under one tag, only when GlobalData.DEBUG is set, and
 * appends timestamped lines to a log file under GlobalData.sdDir.
 */
package com.telratec.m.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具，只在调试模式下输出到 logcat
 */
public class LogUtils {

	private static final String TAG = "xsj";
	private static final String LOG_FILE = "log.txt";

	public static void d(String msg) {
		if (GlobalData.DEBUG) {
			// Concatenating with "" lets a null message print as "null".
			Log.d(TAG, "" + msg);
		}
	}

	public static void e(String msg) {
		if (GlobalData.DEBUG) {
			Log.e(TAG, "" + msg);
		}
	}

	/**
	 * 追加一行带时间的记录到 sdDir 下的日志文件（如登录票据过期、退出登录）
	 */
	public static synchronized void writeFile(String msg) {
		d(msg);
		// Without sdDir the record reaches only logcat, and only in debug mode.
		if (GlobalData.sdDir == null) {
			return;
		}
		FileWriter writer = null;
		try {
			File dir = new File(GlobalData.sdDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The second argument opens the file in append mode, so earlier records stay. The
			// method is synchronized, so concurrent calls do not mix their lines.
			writer = new FileWriter(new File(dir, LOG_FILE), true);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
			writer.write(time + " " + msg + "\n");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
