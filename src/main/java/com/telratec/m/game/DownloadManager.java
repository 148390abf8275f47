/*
 * Downloads game APK files over HTTP with xUtils into the APK directory from GlobalData and
 * reports each state change as an EventDownload on the default EventBus. startDownload stores one
 * HttpHandler per url in downloadList, adds a database row on a url's first start, and shows a
 * notification whose DownloadNotificationView listens to the same events. Tapping the notification
 * button sends a broadcast that DownloadNotificationReceiver turns back into pause or
 * startDownload here. getDownloadState combines the installed package, any live handler and the
 * file on disk to pick a STATE_ constant for the UI. One singleton holds the handler map and the
 * notification views, both keyed by url.
 */
package com.telratec.m.game;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.telratec.m.R;
import com.telratec.m.activity.DownloadActivity;
import com.telratec.m.dao.DownloadFileDBHelper;
import com.telratec.m.dao.DownloadFileData;
import com.telratec.m.event.EventDownload;
import com.telratec.m.event.EventDownloadCount;
import com.telratec.m.utils.ApkUtils;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class DownloadManager {
    /**
     * EventDownload events carry these states, and getDownloadState returns them. The two uses
     * differ: a failed download posts STATE_PAUSE, and getDownloadStateByState also returns
     * STATE_PAUSE while a handler is running.
     */
    public static final int STATE_DOWNLOAD = 1;
    public static final int STATE_CONTINUE = 2;
    public static final int STATE_PAUSE = 3;
    public static final int STATE_OPEN = 4;
    public static final int STATE_INSTALL = 5;
    public static final int STATE_UPDATE = 6;
    public static final int STATE_WAITING = 7;
    /**
     * Created on the first getInstance call and kept for the life of the process, together with
     * the context passed on that first call; contexts passed later are ignored.
     */
    private static DownloadManager instance;
    private Context context;
    // Http工具
    private HttpUtils httpUtils;
    private Queue<String> waitingQueue = new LinkedList<>();
    // 记录正在下载的文件url
    private Map<String, HttpHandler> downloadList = new HashMap<>();
    /**
     * One RemoteViews per url, so a resumed download reuses the same view and its EventBus
     * registration. onSuccess removes the entry.
     */
    private Map<String,DownloadNotificationView> mNotificationViews = new HashMap<>();
    /**
     * 同时下载2个
     */
    public static final int DOWNLOAD_COUNT_MAX = 2;

    private DownloadManager(Context context) {
        this.context = context;
        this.httpUtils = new HttpUtils();
    }

    public static DownloadManager getInstance(Context mContext) {
        if (instance == null) {
            instance = new DownloadManager(mContext);
        }
        return instance;
    }

    /**
     * The target path comes from getFileName. The download is started with auto-resume on and
     * auto-rename off, so an existing partial file is continued rather than replaced. The returned
     * handler is stored under url, which lets pause, isDownloading, getDownloadState and
     * deleteDownloadFile find it.
     */
    public void startDownload(final DownloadFileData fileData) {
        final String url = fileData.getUrl();
        final String gameSrc = fileData.getGameSrc();
        final String gameVersion = fileData.getGameVersion();
        String fileName = getFileName(url, gameSrc, gameVersion);
        LogUtils.d("path:" + GlobalData.getApkDir() + fileName);
        HttpHandler<File> handler = httpUtils.download(url, GlobalData.getApkDir() + fileName, true, false, new RequestCallBack<File>() {
            // last holds the byte count at the previous reported sample, startTime the time of
            // that sample, and count the number of callbacks since the last report.
            private long last;
            private long startTime;
            private int count;

            @Override
            public void onStart() {
                super.onStart();
                LogUtils.d("onStart()");
                count = 3;//第一次直接显示结果
                last = 0;
                startTime = System.currentTimeMillis();
                EventBus.getDefault().post(new EventDownload(fileData.getUrl(), DownloadManager.STATE_DOWNLOAD));
                // showNotification registers the view with EventBus only now, so a newly created
                // view misses the STATE_DOWNLOAD event posted just above.
                showNotification(fileData);
                // Only a url's first start adds a database row and posts the new row total; a
                // resume after a pause skips this.
                if (!DownloadFileDBHelper.getInstance(context).isFileDataExists(url)) {
                    DownloadFileDBHelper.getInstance(context).addDownloadFile(fileData);
                    // This local count shadows the throttling field of the same name and holds the
                    // database row total instead.
                    int count = DownloadFileDBHelper.getInstance(context).getDownloadFileCount();
                    EventBus.getDefault().post(new EventDownloadCount(count));
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                LogUtils.d("onLoading:" + current + "/" + total);
                count++;
                // An event is posted on every third callback; because onStart sets count to 3, the
                // first callback reports at once.
                if (count >= 3) {
                    count = 0;
                    // Example: 5,242,880 of 10,485,760 bytes gives 50. If total is 0, the float
                    // division yields infinity or NaN, which the int cast turns into
                    // Integer.MAX_VALUE or 0.
                    int progress = (int) ((current * 100f) / total);
                    long curTime = System.currentTimeMillis();
                    // The elapsed time is counted in whole seconds. Samples are usually less than
                    // a second apart, so it is often 0 and is raised to 1 below.
                    long usedTime = (curTime - startTime)/1000;
                    startTime = curTime;
                    LogUtils.d("curTime:" + curTime + " startTime:" + startTime + " usedTime:" + usedTime);
                    if(usedTime == 0){
                        usedTime = 1;
                    }
                    int speed = 0;
                    if(last > 0){
                        // Example: last 1,048,576, current 3,145,728 and usedTime 2 give 2,097,152
                        // / 2 / 1024 = 1024 KB/s. The first sample reports 0 because last is still
                        // 0.
                        speed = (int) ((current - last) / usedTime / 1024);
                    }
                    last = current;
                    EventBus.getDefault().post(new EventDownload(fileData.getUrl(), DownloadManager.STATE_CONTINUE, progress,speed));
                }
            }

            @Override
            public void onCancelled() {
                // Reached after pause or deleteDownloadFile cancels the handler. Removing the
                // handler makes getDownloadState fall back to the file on disk, which gives
                // STATE_CONTINUE for a partial file. The STATE_OPEN event makes the notification
                // view show its paused state.
                super.onCancelled();
                LogUtils.d("onCancelled()");
                downloadList.remove(fileData.getUrl());
                EventBus.getDefault().post(new EventDownload(fileData.getUrl(), DownloadManager.STATE_OPEN));
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                LogUtils.d("onSuccess():" + responseInfo.result.getPath());
                // The view is still registered on EventBus, so it receives the STATE_INSTALL event
                // below; it then unregisters itself and cancels the notification.
                mNotificationViews.remove(url);
                downloadList.remove(url);
                EventBus.getDefault().post(new EventDownload(url, DownloadManager.STATE_INSTALL,100,0));
                ApkUtils.installApk(context, new File(responseInfo.result.getPath()));
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure():" + msg);
                EventBus.getDefault().post(new EventDownload(url, DownloadManager.STATE_PAUSE));
            }
        });
        downloadList.put(url, handler);
    }

    /**
     * Cancelling leads to onCancelled, which removes the handler; an unknown url does nothing.
     */
    public void pause(String url) {
        HttpHandler httpHandler = downloadList.get(url);
        if (httpHandler != null) {
            httpHandler.cancel();
        }
    }

    /**
     * 对应的apk文件已下载的百分比
     *
     * @param fileName 文件名
     * @return 下载进度（0-100）
     */
    public int getDownloadProgress(String fileName, long fileSize) {
        // fileName is joined to the APK directory, so it should be the name from getFileName.
        // Example: 3,000,000 of 6,000,000 bytes gives 50. A file larger than fileSize gives more
        // than 100.
        int progress = 0;
        File file = new File(GlobalData.getApkDir() + fileName);
        if (file.exists()) {
            progress = (int) ((file.length() * 1.0f / fileSize) * 100);
        }
        return progress;
    }

    public boolean isDownloading(String url) {
        HttpHandler httpHandler = downloadList.get(url);
        // Only STARTED or LOADING count, so a handler left behind after a failure reads as not
        // downloading.
        return  httpHandler != null && (httpHandler.getState() == HttpHandler.State.LOADING
                || httpHandler.getState() == HttpHandler.State.STARTED);
    }


    /**
     * Rules are checked in order: same version installed gives STATE_OPEN; a live handler gives
     * its mapped state; a file on disk gives STATE_INSTALL when complete and STATE_CONTINUE
     * otherwise; another installed version gives STATE_UPDATE; anything else gives STATE_DOWNLOAD.
     */
    public int getDownloadState(String url, String gameSrc, String gameVersion, long fileSize, String packageName) {
        int state = DownloadManager.STATE_DOWNLOAD;
        HttpHandler mHttpHandler = downloadList.get(url);
        String fileName = getFileName(url, gameSrc, gameVersion);
        File downloadFile = new File(GlobalData.getApkDir() + fileName);
    	PackageInfo packageInfo = null;
        // getPackageInfo throws when the package is not installed; the exception is swallowed and
        // packageInfo stays null.
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {

        }
        try {
            // A null versionName throws NullPointerException here. The catch below handles it, and
            // the method returns STATE_DOWNLOAD.
            if (packageInfo != null && packageInfo.versionName.equals(gameVersion)) {
                LogUtils.d("应用已安装，打开应用");
                state = DownloadManager.STATE_OPEN;
            } else if (mHttpHandler != null) {
                state = getDownloadStateByState(mHttpHandler.getState());
            } else if (downloadFile.exists()) {
                // Completeness is judged by size alone. Example: with fileSize 0, even an empty
                // file counts as complete and gives STATE_INSTALL.
                if (downloadFile.length() >= fileSize) {
                    LogUtils.d("应用已下载完成，安装应用");
                    state = DownloadManager.STATE_INSTALL;
                } else {
                    LogUtils.d("应用下载一部分，继续下载");
                    state = DownloadManager.STATE_CONTINUE;
                }
            } else {
                if (packageInfo != null) {
                    LogUtils.d("应用已安装，更新应用");
                    state = DownloadManager.STATE_UPDATE;
                } else {
                    LogUtils.d("没有下载过");
                    state = DownloadManager.STATE_DOWNLOAD;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d("没有下载过，开始下载");
        }
        return state;
    }

    /**
     * 将下载状态转换成相应的UI状态
     */
    private int getDownloadStateByState(HttpHandler.State state) {
        int resultState;
        if (state == HttpHandler.State.LOADING || state == HttpHandler.State.STARTED) {
            resultState = DownloadManager.STATE_PAUSE;
        } else if (state == HttpHandler.State.CANCELLED) {
            resultState = DownloadManager.STATE_CONTINUE;
        } else if (state == HttpHandler.State.SUCCESS) {
            resultState = DownloadManager.STATE_INSTALL;
        } else {
            resultState = DownloadManager.STATE_DOWNLOAD;
        }
        return resultState;
    }

    /**
     * Example: ".../game.apk" gives "game.apk". ".../get?id=7" has no ".apk", so with gameSrc
     * "abc" and gameVersion "1.2" it gives "abc1.2.apk". A null or empty url also uses this
     * fallback. A url with no "/" keeps the whole url as the candidate name.
     */
    public String getFileName(String url, String gameSrc, String gameVersion) {
        String filename = "";
        if(!TextUtils.isEmpty(url)) {
            filename = url.substring(url.lastIndexOf("/") + 1);
        }
        if (TextUtils.isEmpty(filename) || !filename.contains(".apk") || filename.length() >= 24) {
            filename = gameSrc + gameVersion + ".apk";
        }
        return filename;
    }



    public void showNotification(final DownloadFileData fileData){
        final String url = fileData.getUrl();
        final String gameName = fileData.getGameName();

        Intent intent = new Intent(context, DownloadActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id is used by DownloadNotificationView and by deleteDownloadFile, so all three
        // address the same notification.
        final int notificationId = url.hashCode();

        DownloadNotificationView contentView = mNotificationViews.get(url);
        if(contentView == null) {
            contentView = new DownloadNotificationView(context,gameName,url);
            mNotificationViews.put(url, contentView);
        }

        Intent buttonIntent = new Intent(DownloadNotificationReceiver.NOTIFICATION_CLICK_BROADCAST);
        // Limiting the broadcast to this package means only this app's receivers get the button
        // click.
        buttonIntent.setPackage(context.getPackageName());
        buttonIntent.putExtra("fileData", fileData);
        // 每个下载使用不同的requestCode，避免复用其他下载的PendingIntent
        PendingIntent pendButtonIntent = PendingIntent.getBroadcast(context, notificationId, buttonIntent, 0);
        contentView.setOnClickPendingIntent(R.id.notification_download_button, pendButtonIntent);

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.xsj_game_logo);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.mipush_small_notification);
            notificationBuilder.setColor(ContextCompat.getColor(context, R.color.main_blue_color));
        }
        Notification notify = notificationBuilder
                .setContent(contentView)
                .setContentIntent(contentIntent)
                .setOngoing(true).build();
        // The view keeps the built notification and its id so its onEvent can re-post it with
        // updated content.
        contentView.setNotification(notify);
        contentView.setNotificationId(notificationId);
        // greenrobot EventBus throws when a subscriber registers twice, which a resumed download
        // would otherwise do with its reused view.
        if (!EventBus.getDefault().isRegistered(contentView)) {
            EventBus.getDefault().register(contentView);
        }
        nm.notify(notificationId, notify);
    }

    /** 删除下载的游戏文件
	 * @param fileData
	 */
    public void deleteDownloadFile(DownloadFileData fileData){
    	String url = fileData.getUrl();
    	
    	HttpHandler httpHandler = downloadList.get(url);
    	if(httpHandler != null){
    		httpHandler.cancel();
    	}
    	
    	String fileName = getFileName(url, fileData.getGameSrc(),fileData.getGameVersion());
    	// The APK directory is added as a prefix unless the name already contains it.
    	String filePath = fileName.contains(GlobalData.getApkDir()) ? fileName : GlobalData.getApkDir() + fileName;
    	File file = new File(filePath);
    	if(file.exists()){
    		file.delete();
    	}
    	
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(url.hashCode());
		
    	DownloadFileDBHelper.getInstance(context).delete(fileData.getUrl());
    }

}
