/*
 * Splits one remote file into threadcount byte ranges and downloads them in parallel into a
 * pre-sized local file. Each range's progress is saved through DownloadDBHelper so a later run can
 * resume where it stopped. Callers first call getDownloaderInfors off the main thread, which
 * either measures the file and creates the ranges or loads the saved ones; then they call
 * setDownloading, then download, which starts one thread per unfinished range. Each thread checks
 * the shared volatile state after every chunk and stops once it is no longer DOWNLOADING, which is
 * how pause, waiting and disconnect take effect.
 */
package com.telratec.m.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telratec.m.dao.DownloadDBHelper;
import com.telratec.m.dao.DownloadInfo;
import com.telratec.m.model.LoadInfo;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 多线程断点下载：文件按线程数分段，每段用 Range 请求写入同一文件，各段进度存在 DownloadInfo 表中。
 * 每写入一块向 handler 发送 what=1、obj=url、arg1=本次字节数。
 */
public class Downloader {

	private static final int INIT = 1;// 未开始
	private static final int DOWNLOADING = 2;// 下载中
	private static final int PAUSE = 3;// 暂停
	private static final int WAITING = 4;// 等待
	private static final int DISCONNECT = 5;// 断网

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	private String urlstr;// 下载地址
	private String localfile;// 保存路径
	private int threadcount;// 线程数
	private Context context;
	private Handler mHandler;
	private int fileSize;
	private List<DownloadInfo> infos;
	/**
	 * Volatile because download threads read it while the caller changes it on another thread.
	 */
	private volatile int state = INIT;

	public Downloader(String urlstr, String localfile, int threadcount, Context context, Handler mHandler) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount;
		this.context = context;
		this.mHandler = mHandler;
	}

	public String getUrl() {
		return urlstr;
	}

	public String getLoaclFile() {
		return localfile;
	}

	/**
	 * 取得下载信息：第一次下载时连网取文件大小、创建文件并分段；否则从数据库读各段进度。
	 * 会访问网络，不能在主线程调用。
	 */
	public LoadInfo getDownloaderInfors() {
		DownloadDBHelper dbHelper = DownloadDBHelper.getInstance(context);
		if (!dbHelper.isHasInfos(urlstr)) {
			init();
			infos = new ArrayList<DownloadInfo>();
			// When the size is unknown, no ranges are saved, infos stays empty and download starts
			// nothing.
			if (fileSize > 0) {
				// Integer division leaves the remainder to the last range: 1003 bytes over 4
				// threads gives 0-249, 250-499, 500-749 and 750-1002.
				int range = fileSize / threadcount;
				for (int i = 0; i < threadcount; i++) {
					DownloadInfo info = new DownloadInfo();
					info.setThreadId((long) i);
					info.setStartPos((long) i * range);
					info.setEndPos(i == threadcount - 1 ? fileSize - 1 : (long) (i + 1) * range - 1);
					info.setCompeleteSize(0L);
					info.setUrl(urlstr);
					infos.add(info);
				}
				dbHelper.saveInfos(infos);
			}
			return new LoadInfo(fileSize, 0, urlstr);
		}
		// For a resumed download the size is rebuilt from the saved ranges rather than requested
		// from the server.
		infos = dbHelper.getInfos(urlstr);
		int size = 0;
		int compeleteSize = 0;
		for (DownloadInfo info : infos) {
			compeleteSize += info.getCompeleteSize();
			size += info.getEndPos() - info.getStartPos() + 1;
		}
		fileSize = size;
		return new LoadInfo(size, compeleteSize, urlstr);
	}

	/**
	 * 取文件大小并创建同样大小的本地文件
	 */
	private void init() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urlstr).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("GET");
			fileSize = connection.getContentLength();
			// getContentLength gives -1 when the server sends no length, and such a file cannot be
			// split.
			if (fileSize <= 0) {
				LogUtils.d("取不到文件大小：" + urlstr);
				return;
			}
			File file = new File(localfile);
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
			// Pre-sizing the file lets every thread seek to its own offset and write
			// independently.
			accessFile.setLength(fileSize);
			accessFile.close();
		} catch (Exception e) {
			e.printStackTrace();
			fileSize = 0;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 为每个未完成的分段启动一个下载线程
	 */
	public void download() {
		if (infos == null) {
			return;
		}
		for (DownloadInfo info : infos) {
			// A range resumes just after its saved bytes; e.g. start 250, end 499 and 100 done
			// resumes at 350, while a finished range, whose start is past its end, gets no thread.
			long start = info.getStartPos() + info.getCompeleteSize();
			if (start <= info.getEndPos()) {
				new DownloadThread(info.getThreadId(), start, info.getEndPos(), info.getCompeleteSize()).start();
			}
		}
	}

	private class DownloadThread extends Thread {
		private long threadId;
		private long startPos;
		private long endPos;
		private long compeleteSize;

		DownloadThread(long threadId, long startPos, long endPos, long compeleteSize) {
			this.threadId = threadId;
			this.startPos = startPos;
			this.endPos = endPos;
			this.compeleteSize = compeleteSize;
		}

		@Override
		public void run() {
			HttpURLConnection connection = null;
			RandomAccessFile randomAccessFile = null;
			InputStream is = null;
			try {
				connection = (HttpURLConnection) new URL(urlstr).openConnection();
				connection.setConnectTimeout(CONNECT_TIMEOUT);
				connection.setReadTimeout(READ_TIMEOUT);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
				// A reply other than 206 means the server ignored Range and sends the whole file,
				// which matches only a range that starts at offset 0.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL && startPos != 0) {
					return;
				}
				randomAccessFile = new RandomAccessFile(localfile, "rwd");
				randomAccessFile.seek(startPos);
				is = connection.getInputStream();
				byte[] buffer = new byte[8192];
				long remaining = endPos - startPos + 1;
				int length;
				// Reads are capped to what remains of the range so a thread never writes into its
				// neighbour's bytes.
				while (remaining > 0 && (length = is.read(buffer, 0, (int) Math.min(buffer.length, remaining))) != -1) {
					randomAccessFile.write(buffer, 0, length);
					remaining -= length;
					compeleteSize += length;
					// Progress is saved after every chunk, so an interruption loses at most one
					// chunk, which is fetched again on resume.
					DownloadDBHelper.getInstance(context).updateInfos(threadId, compeleteSize, urlstr);
					Message message = Message.obtain();
					message.what = 1;
					message.obj = urlstr;
					message.arg1 = length;
					mHandler.sendMessage(message);
					// The state is checked only after the chunk is written and saved, so stopping
					// never leaves unrecorded bytes in the file.
					if (state != DOWNLOADING) {
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (randomAccessFile != null) {
						randomAccessFile.close();
					}
				} catch (Exception e) {
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	}

	public boolean isDownloading() {
		return state == DOWNLOADING;
	}

	public boolean isPause() {
		return state == PAUSE;
	}

	public boolean isWaiting() {
		return state == WAITING;
	}

	public boolean isDisconnect() {
		return state == DISCONNECT;
	}

	public void setDownloading() {
		state = DOWNLOADING;
	}

	public void pause() {
		state = PAUSE;
	}

	public void waiting() {
		state = WAITING;
	}

	public void disconnect() {
		state = DISCONNECT;
	}

	public void reset() {
		state = INIT;
	}

	/**
	 * 删除该地址的分段进度
	 */
	public void delete(String urlstr) {
		DownloadDBHelper.getInstance(context).delete(urlstr);
	}
}
