/*
 * Groups file helpers: human-readable sizes, unpacking a zip stream, copying, clearing a folder
 * and picking a cache folder. It also keeps two small stores in the app's private files folder:
 * one holds each string setting as a UTF-8 file named by its key, and the other holds
 * Java-serialized objects by name. The setting and object helpers need GlobalData.application to
 * be set before they are called. Read helpers return an empty string or null on failure instead of
 * throwing, while unzip and copy pass IOExceptions on to the caller.
 */
package com.telratec.m.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件工具：大小格式化、解压、复制，以及存放在应用私有目录下的小设置项和对象
 */
public class FileUtils {

	/** 设置项目录，每个设置项一个文件，文件内容即设置值 **/
	private static final String SETTING_DIR = "setting";
	/** 序列化对象目录 **/
	private static final String OBJECT_DIR = "object";

	/**
	 * 文件大小格式化，如 1.50MB
	 */
	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#0.00");
		// The unit is the first bound the size stays below: 1536 gives 1.50KB and 1572864 gives
		// 1.50MB; the int product 1024*1024*1024 still fits in an int.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format((double) size / 1024) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format((double) size / (1024 * 1024)) + "MB";
		}
		return df.format((double) size / (1024 * 1024 * 1024)) + "GB";
	}

	/**
	 * 解压到 outPathString 目录，已有的同名文件被覆盖
	 */
	public static void UnZipFolder(InputStream inputStream, String outPathString) throws Exception {
		File outDir = new File(outPathString);
		// The trailing separator stops a sibling folder whose name starts with the same text, such
		// as activity2 next to activity, from passing the prefix test.
		String outCanonical = outDir.getCanonicalPath() + File.separator;
		ZipInputStream inZip = new ZipInputStream(inputStream);
		try {
			ZipEntry zipEntry;
			byte[] buffer = new byte[8192];
			while ((zipEntry = inZip.getNextEntry()) != null) {
				// An entry named ../a.txt resolves to the parent of outDir and is skipped by the
				// check below.
				File file = new File(outDir, zipEntry.getName());
				// 不写出目标目录之外的条目
				if (!file.getCanonicalPath().startsWith(outCanonical)) {
					continue;
				}
				if (zipEntry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are created because an archive may list a file before its folder
				// entry, or without one.
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				try {
					int len;
					// ZipInputStream returns -1 at the end of the current entry, so this loop
					// copies exactly one file.
					while ((len = inZip.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			// Closing the zip stream also closes the stream passed in.
			inZip.close();
		}
	}

	public static void copyFile(String oldPath, String newPath) throws IOException {
		File newFile = new File(newPath);
		if (newFile.getParentFile() != null) {
			newFile.getParentFile().mkdirs();
		}
		InputStream in = new FileInputStream(oldPath);
		try {
			// copyStream closes the output stream itself, while this method closes the input.
			copyStream(in, new FileOutputStream(newFile));
		} finally {
			in.close();
		}
	}

	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
		}
	}

	/**
	 * 删除目录下的文件（含子目录），目录本身保留
	 */
	public static void deleteDirFiles(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Subfolders are emptied first because File.delete fails on a non-empty folder.
				deleteDirFiles(file);
			}
			file.delete();
		}
	}

	/**
	 * 缓存目录：type 为 0 时是外部存储上的应用缓存目录（不可用时为内部缓存目录），其他值为内部缓存目录
	 */
	public static File getCacheDir(Context context, int type) {
		File dir = null;
		// getExternalCacheDir can return null when external storage is unavailable, which the null
		// check below covers.
		if (type == 0) {
			dir = context.getExternalCacheDir();
		}
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir;
	}

	private static File getSettingFile(String key) {
		File dir = new File(GlobalData.application.getFilesDir(), SETTING_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, key);
	}

	/**
	 * 设置项是否写过（值为空串也算）
	 */
	public static boolean isHasSetting(String key) {
		return getSettingFile(key).exists();
	}

	/**
	 * 读取设置项，未写过时返回空串
	 */
	public static String readSetting(String key) {
		// A missing file and a read error both give "", so isHasSetting is the way to tell an
		// unset key from an empty value.
		File file = getSettingFile(key);
		if (!file.exists()) {
			return "";
		}
		try {
			return readFile(file);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void writeSetting(String key, String value) {
		FileOutputStream out = null;
		try {
			// Each write replaces the whole file; a null value is stored as an empty string, so it
			// reads back as "" and isHasSetting then returns true.
			out = new FileOutputStream(getSettingFile(key));
			out.write((value == null ? "" : value).getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 网络文件是否存在（HEAD 请求返回 200）
	 */
	public static boolean isNetFileAvailable(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("HEAD");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 按行读取整个文本文件（UTF-8）
	 */
	public static String readFileByLines(String fileName) throws IOException {
		return readFile(new File(fileName));
	}

	private static String readFile(File file) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			StringBuilder sb = new StringBuilder();
			String line;
			boolean first = true;
			// readLine strips line endings and lines are rejoined with "\n", so a trailing newline
			// is dropped and CRLF becomes LF.
			while ((line = reader.readLine()) != null) {
				if (!first) {
					sb.append("\n");
				}
				sb.append(line);
				first = false;
			}
			return sb.toString();
		} finally {
			reader.close();
		}
	}

	private static File getObjectFile(String name) {
		File dir = new File(GlobalData.application.getFilesDir(), OBJECT_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, name);
	}

	/**
	 * 读取序列化对象，不存在或读取失败时返回 null
	 */
	public static Object readObjectFromFile(String name) {
		File file = getObjectFile(name);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			// The caller must cast the result; failures such as a class that no longer matches the
			// stored form end in null.
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static void writeObjectToFile(String name, Object obj) {
		ObjectOutputStream out = null;
		try {
			// The object and everything it references must be Serializable, or the write fails and
			// is only logged.
			out = new ObjectOutputStream(new FileOutputStream(getObjectFile(name)));
			out.writeObject(obj);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
