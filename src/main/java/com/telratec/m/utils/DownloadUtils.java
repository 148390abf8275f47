/*
 * Fetches a zip of start-page activity resources on a background thread, saves it under the tmp
 * folder and unpacks it into the activity folder. It stores the server's Last-Modified time so the
 * next request is conditional. A static flag guarded by the class lock allows at most one such
 * download at a time, and further calls return at once until the running thread finishes.
 */
package com.telratec.m.utils;

import android.text.TextUtils;

import com.telratec.m.business.AccountHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载启动页活动资源包（zip）并解压到活动目录；服务端文件未修改时不再下载
 */
public class DownloadUtils {

	private static boolean isDownloading = false;

	public static synchronized void downloadFile(final String url) {
		if (TextUtils.isEmpty(url) || isDownloading) {
			return;
		}
		isDownloading = true;
		new Thread() {
			@Override
			public void run() {
				try {
					download(url);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The flag is reset under the same lock as the check in downloadFile, and in a
					// finally block so it clears even when the download throws.
					synchronized (DownloadUtils.class) {
						isDownloading = false;
					}
				}
			}
		}.start();
	}

	private static void download(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			long lastModified = AccountHelper.getLastModified();
			// A 304 or any other non-200 reply ends the attempt without touching the existing
			// files.
			if (lastModified > 0) {
				conn.setIfModifiedSince(lastModified);
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				LogUtils.d("活动资源包未更新：" + code);
				return;
			}
			File zipFile = new File(GlobalData.getTmpDir() + "activity.zip");
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(zipFile);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			FileUtils.UnZipFolder(new FileInputStream(zipFile), GlobalData.getActivityDir());
			zipFile.delete();
			// The timestamp is stored only after unpacking succeeds, so a failed run leaves the
			// old value and the next call downloads again.
			AccountHelper.saveLastModified(conn.getLastModified());
			LogUtils.d("活动资源包已更新");
		} finally {
			conn.disconnect();
		}
	}
}
