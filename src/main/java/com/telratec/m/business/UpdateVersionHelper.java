/*
 * Checks a server for a newer app build, decides whether that update is forced, and downloads the
 * package through the system DownloadManager. checkVersion hands the request to UpdateData, and
 * checkHasNewVersion compares the response with the installed version code. startDownloadApk then
 * runs downloadApk on a DownloadThread, which enqueues either a diff patch or the full APK and
 * saves the download id in default SharedPreferences. While registerReceiver's observer is active,
 * each change in the downloads provider re-queries that id and sends progress to the handler as
 * message 1, with arg1 as bytes so far and arg2 as total bytes.
 */
package com.telratec.m.business;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.webkit.MimeTypeMap;

import com.telratec.m.R;
import com.telratec.m.data.UpdateData;
import com.telratec.m.model.UpdateVersionInfo;
import com.telratec.m.model.UpdateVersionResponse;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.utils.FileUtils;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.SystemUtils;

import java.io.File;

import pub.devrel.easypermissions.EasyPermissions;

public class UpdateVersionHelper {

	/**
	 * Folder under external public storage that holds downloaded packages; checkHasNewVersion
	 * empties it.
	 */
	public  final static String DOWNLOAD_DIR = "download_xsj";
	/**
	 * SharedPreferences key for the id of the most recently enqueued download; queryDownloadStatus
	 * reads it.
	 */
	public  final static String DOWNLOAD_ID = "downloadId";
	/**
	 * Absolute form of DOWNLOAD_DIR with a trailing separator, so getDownloadApkName can join a
	 * bare file name to it.
	 */
	public static final String DOWNLOAD_PATH = Environment
			.getExternalStoragePublicDirectory(DOWNLOAD_DIR).getAbsolutePath()
			+ File.separator;
	private Context context;
	private Handler mHandler;
	private DownloadManager downloadManager;

	public UpdateVersionHelper(Context context, Handler handler) {
		this.context = context;
		this.mHandler = handler;
		downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
	}


	
	public void checkVersion( final int requestId, final NetResponseListener listener){		
		UpdateData.checkUpateVersion(requestId, UpdateVersionResponse.class,listener);
	}


	/**
	 * Example: installed code 10, minnumber 12, buildnumber 15 sets forced true and returns true;
	 * minnumber 8, buildnumber 10 sets forced false and returns false, since an equal build is not
	 * newer. A null argument returns false. If write permission is granted, old downloads are
	 * deleted first, whatever the result.
	 */
	public Boolean checkHasNewVersion(UpdateVersionInfo updata) {
		if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			FileUtils.deleteDirFiles(Environment.getExternalStoragePublicDirectory(DOWNLOAD_DIR));
		}

		if (updata != null) {
			int currentVer = SystemUtils.getVersionCode(context);
			if (updata.getMinnumber() > currentVer) {
				updata.setIdForced(true);
			} else {
				updata.setIdForced(false);
			}

			if (updata.getBuildnumber() > currentVer) {
				return true;
			}
		}
		return false;
	}

	public void startDownloadApk(UpdateVersionInfo updata, boolean isAllUpdate) {
		// Without write permission nothing starts and nothing is reported to the caller.
		if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			// Runs downloadApk, including the hasDiffPatch check, off the caller's thread.
			new DownloadThread(updata,isAllUpdate).start();
		}
	}

	
	private void downloadApk(UpdateVersionInfo updata,boolean isAllUpdate) {

		String downloadPath = updata.getTrackViewUrl();
		String fileName="";
		// The patch path is used only for a partial update when the patch is found. Its name is
		// "<installed versionName>-<target version>.patch", so installed 1.2.0 and target 1.3.0
		// give patchDir + "1.2.0-1.3.0.patch".
		if(!isAllUpdate && hasDiffPatch(updata)){
				fileName=getDiffPatchName(updata.getVersion());
				downloadPath=updata.getPatchDir()+fileName;
				LogUtils.d("downloadApk："+"下载差分包"+downloadPath);
		}else{
			LogUtils.d("downloadApk："+"下载完整包");
			fileName=getDownloadApkName(updata.getTrackViewUrl(), updata.getVersion());
		}

		Uri source = Uri.parse(downloadPath);
		DownloadManager.Request request = new DownloadManager.Request(source);
		// 设置允许使用的网络类型，这里是移动网络和wifi都可以
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

		// The MIME type comes from the URL's extension, so patch and APK downloads are typed by
		// their own suffix.
		String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
				.getFileExtensionFromUrl(downloadPath));
		
		request.setMimeType(mimeString);
		request.setShowRunningNotification(true);
		request.setVisibleInDownloadsUi(true);
		File path = Environment.getExternalStoragePublicDirectory(DOWNLOAD_DIR);
		// The folder is created before setDestinationInExternalPublicDir points the download into
		// it.
		if (!path.exists() || !path.isDirectory()){
			path.mkdirs();
		}
		request.setDestinationInExternalPublicDir(DOWNLOAD_DIR, fileName);
		request.setTitle(context.getString(R.string.app_name));

		DownloadManager dm = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);

		long id = dm.enqueue(request);
		
		// Overwrites any earlier id, so progress is tracked only for the latest enqueued download.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(DOWNLOAD_ID, id).commit();
	}

	private void queryDownloadStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
		// Falls back to id 0 when nothing has been stored yet.
		query.setFilterById(PreferenceManager.getDefaultSharedPreferences(
				context).getLong(DOWNLOAD_ID, 0L));
		Cursor c = downloadManager.query(query);
		if (c != null && c.moveToFirst() && mHandler != null) {

			int fileSizeIdx = c
					.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
			int bytesDLIdx = c
					.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
			// Both sizes are read as int; DownloadManager reports total size as -1 until it is
			// known.
			int fileSize = c.getInt(fileSizeIdx);
			int bytesDL = c.getInt(bytesDLIdx);
			Message msg = mHandler.obtainMessage(1);
			msg.arg1 = bytesDL;
			msg.arg2 = fileSize;
			mHandler.sendMessage(msg);
		}
		// The cursor is closed even when no message was sent.
		if (c != null) {
			c.close();
		}
	}

	public final static Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
	private DownloadChangeObserver downloadObserver;

	/**
	 * Every change notification triggers a fresh query, so progress messages arrive as often as
	 * the provider reports changes.
	 */
	class DownloadChangeObserver extends ContentObserver {

		public DownloadChangeObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			queryDownloadStatus();
		}
	}

	/**
	 * Must run before a download to see its progress; unregisterReceiver removes only the observer
	 * stored by the latest call here.
	 */
	public void registerReceiver() {
		downloadObserver = new DownloadChangeObserver(mHandler);
		context.getContentResolver().registerContentObserver(CONTENT_URI, true, downloadObserver);
	}

	public void unregisterReceiver() {
		context.getContentResolver().unregisterContentObserver(downloadObserver);
	}


	/**
	 * Builds the same patch URL that downloadApk would use, and asks FileUtils whether it is
	 * available.
	 */
	public boolean hasDiffPatch(UpdateVersionInfo info){
		String path=info.getPatchDir()+getDiffPatchName(info.getVersion());
		LogUtils.d("patch path:"+path);
		return FileUtils.isNetFileAvailable(path);
	}

	private String getDiffPatchName(String version){

		return SystemUtils.getVersionName(context)+"-"+version+".patch";
	}

	/**
	 * Uses the URL's last segment, e.g. "app.apk". The name falls back to "xsjgame_<version>.apk"
	 * if the segment is empty, lacks ".apk", or is 24 or more characters long. Any existing file
	 * with the chosen name is deleted first, so the new download can take that name.
	 */
	private static String getDownloadApkName(String downloadPath,String version){
		String fileName = downloadPath.substring(downloadPath.lastIndexOf("/") + 1);
		if (fileName.equals("") || !fileName.contains(".apk")
				|| fileName.length() >= 24) {
			fileName = "xsjgame_" + version + ".apk";
		}
		
		File file = new File(DOWNLOAD_PATH, fileName);
		if (file.exists()) {
			file.delete();
		}

		return fileName;
	}

	public class DownloadThread extends Thread{

		private UpdateVersionInfo info;
		private boolean isAllUpdate;
		public DownloadThread(UpdateVersionInfo info,boolean isAllUpdate){
			this.info=info;
			this.isAllUpdate=isAllUpdate;
		}

		@Override
		public void run() {
			downloadApk(info,isAllUpdate);
		}
	}
}
