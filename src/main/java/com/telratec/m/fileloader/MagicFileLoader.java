/*
 * Deletes stale files from two cache directories on a background thread. Activity descriptions
 * dated before today go from the activity directory, and any temp file unchanged for more than a
 * day goes from the temp directory. checkCache is the only entry point and runs the two passes in
 * order. An exception from either pass is printed; if the activity pass throws, the temp pass is
 * skipped.
 */
package com.telratec.m.fileloader;

import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 启动页活动资源的本地缓存：活动目录下每天一个 "yyyy-MM-dd.geojson"，其引用的图片在同一目录。
 * 检查时删除已过期（早于今天）的活动描述和临时目录里的文件。
 */
public class MagicFileLoader {

	private static final String SUFFIX = ".geojson";
	/** 临时文件保留时间 **/
	private static final long TMP_KEEP_TIME = 24 * 60 * 60 * 1000L;

	public static void checkCache() {
		new Thread() {
			@Override
			public void run() {
				try {
					clearActivityFiles();
					clearTmpFiles();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private static void clearActivityFiles() {
		File[] files = new File(GlobalData.getActivityDir()).listFiles();
		if (files == null) {
			return;
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String today = df.format(new Date());
		for (File file : files) {
			String name = file.getName();
			if (file.isFile() && name.endsWith(SUFFIX)) {
				// Strips the suffix. Deletion also needs the remainder to be exactly as long as
				// today's formatted date, so names of any other length are never deleted.
				String day = name.substring(0, name.length() - SUFFIX.length());
				// 日期格式的文件名按字典序即按时间先后
				if (day.length() == today.length() && day.compareTo(today) < 0) {
					LogUtils.d("删除过期活动：" + name);
					file.delete();
				}
			}
		}
	}

	private static void clearTmpFiles() {
		File[] files = new File(GlobalData.getTmpDir()).listFiles();
		if (files == null) {
			return;
		}
		long now = System.currentTimeMillis();
		for (File file : files) {
			// A file is deleted only when strictly more than TMP_KEEP_TIME milliseconds have
			// passed since its last change. A file exactly one day old is kept.
			if (file.isFile() && now - file.lastModified() > TMP_KEEP_TIME) {
				file.delete();
			}
		}
	}
}
