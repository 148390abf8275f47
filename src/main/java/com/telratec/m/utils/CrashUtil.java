/*
 * Installs itself as the process-wide default handler for uncaught exceptions. It writes a report
 * with the app version, device model, SDK level and stack trace to a timestamped file under the
 * crash folder of GlobalData.sdDir. It then passes the exception on to whatever handler was
 * installed before it. init must be called once with a context before any of this takes effect,
 * and the singleton keeps the application context for reading version details.
 */
package com.telratec.m.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把异常写入 sdDir 下的 crash 目录，再交给系统默认的处理器
 */
public class CrashUtil implements Thread.UncaughtExceptionHandler {

	private static CrashUtil instance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashUtil() {
	}

	public static synchronized CrashUtil getInstance() {
		if (instance == null) {
			instance = new CrashUtil();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
		// The previous handler is captured before it is replaced so that normal crash handling
		// still runs after the report is written.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		// With no storage directory set, the report is skipped but the exception is still passed
		// on.
		if (GlobalData.sdDir == null) {
			return;
		}
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			pw.println("versionName=" + SystemUtils.getVersionName(mContext));
			pw.println("versionCode=" + SystemUtils.getVersionCode(mContext));
			pw.println("model=" + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
			ex.printStackTrace(pw);
			pw.close();

			// sdDir is expected to end with a separator, as in /sdcard/telratec/, so the folder
			// becomes /sdcard/telratec/crash/.
			File dir = new File(GlobalData.sdDir + "crash/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date());
			FileWriter writer = new FileWriter(new File(dir, "crash-" + time + ".log"));
			writer.write(sw.toString());
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
