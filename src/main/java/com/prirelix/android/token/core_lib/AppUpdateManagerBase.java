/*
 * Abstract driver for a self-update: a subclass supplies the latest APK description, the dialog
 * texts and the callbacks, and this class decides whether to update, asks the user, downloads and
 * installs. beginUpdateFlow fetches the version info on an executor thread and waits for it on a
 * second worker thread. It then compares that info with the installed versionName and reports
 * through onNeedUpdate, onVersionUpToDate or onDownloadFailed. On a confirmed update,
 * startDownload runs a DownloadFileFromURL task with this object and the optional custom progress
 * dialog as observers, and notifyFinished installs the file once that dialog has closed. mContext
 * hosts every dialog, so it must be able to show one.
 */
package com.prirelix.android.token.core_lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class AppUpdateManagerBase implements DialogInterface.OnCancelListener,
		DownloadFileFromURL.ProgressObserver {
	public static final String TAG = "AppUpdateManagerBase";
	
	protected Context mContext;
	
	/**
	 * Describes the newest available APK as returned by getApkVersionInfo: apkVersion is compared
	 * with the installed version, apkUrl is what gets downloaded, and apkChecksum is handed to the
	 * installer.
	 */
	public class ApkVersionInfo {
		public String apkChecksum;
		public String apkFileName;
		public String apkVersion;
		public String apkInfo;
		public String apkUrl;
	}
	
	protected abstract ApkVersionInfo getApkVersionInfo();
	protected abstract void onNeedUpdate(Boolean is_update);
	protected abstract String getUpdateTitleText();
	protected abstract String getUpdateRightNowText();
	protected abstract String getUpdateLaterText();
	protected abstract void onVersionUpToDate();
	protected abstract void onDownloadFailed();
	protected abstract ProgressDialog showProgressDialog();
	public abstract CustomProgressDialogBase getCustomProgressDialog(
			Context context, AsyncTask<String, Long, String> task);
	
	public AppUpdateManagerBase(Context context){
		this.mContext = context;
	}
	
	/**
	 * Travels through the download task as its opaque extra data, so notifyFinished can recover
	 * the version info and the progress dialog.
	 */
	public class DownloadInfo {
		ApkVersionInfo avi;
		Dialog dialog;
	}
	
	/**
	 * Does nothing, and reports nothing, when apkUrl is null. The progress dialog is registered
	 * before this object, so it receives each notification first.
	 */
	void startDownload(final ApkVersionInfo avi) {
		if (avi.apkUrl != null) {
			DownloadFileFromURL dffl = new DownloadFileFromURL();
			DownloadInfo di = new DownloadInfo();
			
			CustomProgressDialogBase cpd = getCustomProgressDialog(mContext, dffl);
			if (cpd != null)
				dffl.addObserver(cpd);
			dffl.addObserver(this);

			if (cpd != null)
				cpd.show();
			di.avi = avi;
			di.dialog = cpd;
			// setData must come before execute so that the task's onPostExecute passes this
			// DownloadInfo back to notifyFinished.
			dffl.setData(di);
			dffl.execute(avi.apkUrl);
		}
	}

	protected String getCurAppVersion(Context context) {
		PackageInfo pInfo = null;
		String curAppVersion = null;
		try {
			pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "failed to get package info of myself.", e);
		}
		if (pInfo != null) {
			curAppVersion = pInfo.versionName;
		}
		return curAppVersion;
	}
	
	public void beginUpdateFlow(final Context context) {
		// getApkVersionInfo runs off the calling thread, so it may block on network I/O while the
		// progress dialog is shown.
		ExecutorService es = Executors.newSingleThreadExecutor();
		final Future<ApkVersionInfo> future = es.submit(new Callable<ApkVersionInfo>(){
			public ApkVersionInfo call() {
				return getApkVersionInfo();
			}
		});
		final ProgressDialog pd = showProgressDialog();
		final Thread t = new Thread(){
			public void run(){
				ApkVersionInfo avi = null;
				try {
					// Cancelling the progress dialog interrupts this thread, so get throws
					// InterruptedException, avi stays null, and the flow ends in onDownloadFailed.
					avi = future.get();
				} catch (InterruptedException e) {
					Log.i(TAG, "begin Update flow InterruptedException ignored", e);
				} catch (ExecutionException e) {
					Log.i(TAG, "begin Update flow ExecutionException ignored", e);
				}
				if (pd != null)
					pd.dismiss();

				if (avi != null) {
					String curAppVersion = getCurAppVersion(context);
					if (curAppVersion != null) {

						boolean needUpdate = false;
						// A negative comparison means the installed version sorts before the
						// offered one; an equal or newer version leads to onVersionUpToDate. If
						// the installed version cannot be read, no callback runs at all.
						if (utils.compareVersion(curAppVersion, avi.apkVersion) < 0)
							needUpdate = true;
						onNeedUpdate(needUpdate);

						if (needUpdate){
							boolean needConfirm = true;
							if (needConfirm)
							{
								confirmThenStartDownload(avi);
							} else {
								startDownload(avi);
							}
						} else{
							onVersionUpToDate();
						}
					}
				} else {
					// This worker thread has no Looper of its own; preparing one lets
					// onDownloadFailed create handlers or dialogs here, and loop then keeps the
					// thread alive to serve them.
					Looper.prepare(); 
					onDownloadFailed();
					Looper.loop();
				}
			}
		};
		if (pd != null) {
			pd.setCancelable(true);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					t.interrupt();
				}
			});
		}
		t.start();
	}
	
	private void confirmThenStartDownload(final ApkVersionInfo avi) {
		Dialog noticeDialog;
		AlertDialog.Builder builder;
		
		// Runs on the beginUpdateFlow worker thread, which prepares a Looper only in the other
		// branch, so prepare runs once per thread; loop below then blocks this thread while the
		// dialog is in use.
		Looper.prepare(); 

		builder = new AlertDialog.Builder(mContext);
		builder.setTitle(getUpdateTitleText());
		// The release notes become the message only when they are non-empty; the title is always
		// set.
		if (utils.nonEmpty(avi.apkInfo))
			builder.setMessage(avi.apkInfo);
		final AppUpdateManagerBase base = this;
		builder.setPositiveButton(getUpdateRightNowText(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						base.startDownload(avi);
					}
				});
		builder.setNegativeButton(getUpdateLaterText(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		noticeDialog = builder.create();
		noticeDialog.show();

		Looper.loop();
	}

	@Override
	public void onCancel(DialogInterface dialog){
		if(dialog instanceof CustomProgressDialogBase){
			CustomProgressDialogBase cpd = (CustomProgressDialogBase)dialog;
			cpd.cancelTask();
		}
	}

	@Override
	public void notifyNeedUpdate(Boolean need) {};
	
	@Override
	public void notifyProgress(Long downloaded, Long total) {};
	
	@Override
	public void notifyCancelled() {};
	
	@Override
	public void notifyFailed() {
		onDownloadFailed();
	};
	
	@Override
	public void notifyFinished(Object data, final String file_path) {
		DownloadInfo di = (DownloadInfo)data;
		final ApkVersionInfo avi = di.avi;
		// If the progress dialog is still showing, installation is deferred until it is dismissed;
		// otherwise the APK is installed right away.
		if (di.dialog != null && di.dialog.isShowing()){
			di.dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
					installApk(avi, file_path);
				}
			});
		} else {
			installApk(avi, file_path);
		}
	}
	
	/**
	 * A null avi passes no checksum to utils.installApk.
	 */
	void installApk(final ApkVersionInfo avi, final String file_path) {
		String checksum = null;
		if (avi != null)
			checksum = avi.apkChecksum;
		utils.installApk(mContext, file_path, checksum);
	}
}
