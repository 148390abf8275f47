/*
 * Coordinates APK downloads keyed by URL. It owns one Downloader per URL, caps active downloads at
 * DOWNLOAD_COUNT_MAX and queues the rest until a slot frees. DownloadFileThread instances do the
 * start-up work off the main thread. Downloaders post messages to a main-looper Handler that
 * tracks progress and fires listener callbacks. On completion the Handler cleans up, starts the
 * next queued download and launches installation. The downloaders map, listeners map and waiting
 * queue are shared between those threads. Network changes disconnect and resume active downloads,
 * and getDownloadState maps installed packages, live downloaders and leftover files to button
 * states.
 */
package com.telratec.m.game;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.telratec.m.R;
import com.telratec.m.activity.DownloadActivity;
import com.telratec.m.dao.DownloadDBHelper;
import com.telratec.m.dao.DownloadFileDBHelper;
import com.telratec.m.dao.DownloadFileData;
import com.telratec.m.dao.DownloadInfo;
import com.telratec.m.model.LoadInfo;
import com.telratec.m.net.NetworkChangeListener;
import com.telratec.m.net.NetworkChangeReceiver;
import com.telratec.m.utils.ApkUtils;
import com.telratec.m.utils.Downloader;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class GameDownloadManager implements NetworkChangeListener {
    /**
     * Once this many downloaders report downloading, isDownloadListFull returns true and new
     * requests are queued instead of started.
     */
    public static final int DOWNLOAD_COUNT_MAX = 2;

    /**
     * States returned by getDownloadState; STATE_DOWNLOAD is the default when no other case
     * matches.
     */
    public static final int STATE_DOWNLOAD = 1;
    public static final int STATE_CONTINUE = 2;
    public static final int STATE_PAUSE = 3;
    public static final int STATE_OPEN = 4;
    public static final int STATE_INSTALL = 5;
    public static final int STATE_UPDATE = 6;
    public static final int STATE_WAITING = 7;

    private Context context;
    /**
     * Passed as the thread count argument to every Downloader created here.
     */
    private int threadCount = 4;

    /**
     * One Downloader per URL, queued ones included; an entry is removed on completion or deletion.
     * It is read both from background threads and from the main handler.
     */
    private Map<String, Downloader> downloaders = new ConcurrentHashMap<String, Downloader>();
    /**
     * Per-URL listener lists, created lazily in registerDownloadListener; the whole entry is
     * dropped when that download completes.
     */
    private Map<String, List<GameDownloadListener>> listeners = new Hashtable<String, List<GameDownloadListener>>();
    /**
     * Downloaders created while the list was full, in arrival order; checkWating polls from the
     * head.
     */
    private Queue<Downloader> waitingQueue = new LinkedList<Downloader>();

    private static GameDownloadManager instance;

    /**
     * Posted with a one-second delay when there is no network, so the URL is marked disconnected
     * and listeners see a pause.
     */
    public class PauseRunnable implements Runnable {
        private String url;

        public PauseRunnable(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            disconnect(url);
        }
    }

    /**
     * Message 0 seeds the file size and starting byte count for a URL. Message 1 adds a byte
     * increment from arg1. Message 2 forwards a speed in KB per second. Callbacks issued from here
     * run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Touched only on the handler thread; a message 1 for a URL that message 0 never seeded is
        // ignored.
        private HashMap<String, LoadInfo> downloadinfos = new HashMap<String, LoadInfo>();

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    LoadInfo loadInfo = (LoadInfo) msg.obj;
                    downloadinfos.put(loadInfo.getUrlstring(), loadInfo);
                    onResume(loadInfo.getUrlstring());
                    break;
                case 1:
                    String url = (String) msg.obj;
                    LoadInfo info = downloadinfos.get(url);
                    if (info != null && info.getFileSize() > 0) {
                        info.setComplete(info.getComplete() + msg.arg1);
                        // Percentage from cumulative bytes, e.g. 5,242,880 of 10,485,760 gives 50;
                        // multiplying by 100 before dividing keeps the integer result from
                        // truncating to 0.
                        int progress = (int) (info.getComplete() * 100 / info.getFileSize());
                        // arg1 is the increment just reported, passed on as the listener's
                        // downloadSize.
                        updateProgress(url, progress, msg.arg1);
                        if (info.getComplete() >= info.getFileSize()) {
                            // 下载完成
                            LogUtils.d("Complete:" + info.getComplete() + " fileSize:" + info.getFileSize());
                            // The path is read before the downloader is reset and removed, because
                            // installation needs it afterwards.
                            String filePath = downloaders.get(url).getLoaclFile();
                            // Listeners are dropped so no further callbacks reach them. The map
                            // entry is removed before checkWating, so the finished download no
                            // longer counts against the limit.
                            listeners.remove(url);
                            downloaders.get(url).delete(url);
                            downloaders.get(url).reset();
                            downloaders.remove(url);
                            checkWating();
                            // The service stops only when no downloader, active or queued,
                            // remains.
                            if (downloaders.isEmpty()) {
                                DownloadService.stopService(context);
                            }
                            ApkUtils.installApk(context, new File(filePath));
                        }
                    }
                    break;
                case 2:
                    url = (String) msg.obj;
                    updateSpeed(url, msg.arg1);
                    break;
            }
        };
    };

    private GameDownloadManager(Context context) {
        this.context = context;
        NetworkChangeReceiver.registerNetworkChangeListener(this);
    }

    /**
     * The first caller's context is kept and registered for network changes; later context
     * arguments are ignored.
     */
    public static GameDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new GameDownloadManager(context);
        }
        return instance;
    }

    /**
     * With a network the request goes through DownloadService, which calls DownloadFile. Without
     * one, the URL is marked disconnected one second later.
     */
    public void startDownload(DownloadFileData fileData) {
        if (SystemUtils.isNetworkAvailable()) {
            DownloadService.startService(context, fileData);
        } else {
            mHandler.postDelayed(new PauseRunnable(fileData.getUrl()), 1000);
        }
    }

    /**
     * Stops and removes the downloader, deletes the partial file, notification and segment
     * records, then the stored file entry.
     */
    public void deleteDownloadFile(DownloadFileData fileData) {
        clearDownloadFile(fileData);
        DownloadFileDBHelper.getInstance(context).delete(fileData.getUrl());
        if (downloaders.isEmpty()) {
            DownloadService.stopService(context);
        }
    }

    /**
     * Called from DownloadService. When the limit is reached, the new download gets a Downloader
     * in waiting state and is queued. It is also saved to the database, because checkWating
     * reloads it from there by URL. Otherwise a thread starts it at once.
     */
    public void DownloadFile(DownloadFileData fileData) {
        Downloader downloader = downloaders.get(fileData.getUrl());
        if (isDownloadListFull()) {
            String savePath = getSavePath(fileData);
            Downloader downloader2 = new Downloader(fileData.getUrl(), savePath, threadCount, context, mHandler);
            downloaders.put(fileData.getUrl(), downloader2);
            waitingQueue.offer(downloader2);
            waiting(fileData.getUrl());
            //save
            DownloadFileDBHelper.getInstance(context).addDownloadFile(fileData);
        } else {
            new DownloadFileThread(fileData).start();
        }
    }

    /**
     * Also drops the URL from the waiting queue if it was queued, then offers the freed slot to
     * the next queued download.
     */
    public void pause(String url) {
        if (downloaders.get(url) != null) {
            downloaders.get(url).pause();
            waitingQueue.remove(downloaders.get(url));
            onPause(url);
            checkWating();
        }
    }

    /**
     * Listeners hear onResume before the network check, so without a network they see a resume
     * followed a second later by a pause. The file data is reloaded from the database, so an
     * earlier start must have saved it.
     */
    public void resume(String url) {
        onResume(url);
        if (SystemUtils.isNetworkAvailable()) {
            DownloadFileData fileData = DownloadFileDBHelper.getInstance(context).getDownloadFile(url);
            new DownloadFileThread(fileData).start();
        } else {
            mHandler.postDelayed(new PauseRunnable(url), 1000);
        }
    }

    /**
     * Requires a downloader already registered for the URL.
     */
    public void waiting(String url) {
        downloaders.get(url).waiting();
        onWaiting(url);
    }

    /**
     * Listeners get onPause even when no downloader exists for the URL.
     */
    public void disconnect(String url) {
        if (downloaders.get(url) != null) {
            downloaders.get(url).disconnect();
        }
        onPause(url);
    }

    public boolean isDownloading(String url) {
        return downloaders != null && downloaders.get(url) != null ? downloaders.get(url).isDownloading() : false;
    }

    /**
     * Ignores empty URLs and null listeners; a listener already in the list is not added twice.
     */
    public void registerDownloadListener(String url, GameDownloadListener listener) {
        if (!TextUtils.isEmpty(url) && listener != null) {
            List<GameDownloadListener> listenerList = listeners.get(url);
            if (listenerList == null) {
                listenerList = Collections.synchronizedList(new ArrayList<GameDownloadListener>());
                listeners.put(url, listenerList);
            }
            if (!listenerList.contains(listener)) {
                listenerList.add(listener);
            }
        }
    }

    /**
     * Removes by identity, at most once, and leaves an empty list in the map.
     */
    public void unregisterDownloadListener(String url, GameDownloadListener listener) {
        if (!TextUtils.isEmpty(url) && listener != null) {
            List<GameDownloadListener> listenerList = listeners.get(url);
            if (listenerList != null) {
                Iterator<GameDownloadListener> it = listenerList.iterator();
                while (it.hasNext()) {
                    GameDownloadListener tempListener = it.next();
                    if (tempListener == listener) {
                        it.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sums the stored segments for the URL: each spans endPos - startPos + 1 bytes, so segments
     * 0..499 and 500..999 give 1000. Completed sizes are summed the same way, and an empty list
     * gives 0 and 0.
     */
    public LoadInfo getDownloadInfo(String url) {
        List<DownloadInfo> infos = DownloadDBHelper.getInstance(context).getInfos(url);
        int size = 0;
        int compeleteSize = 0;
        for (DownloadInfo info : infos) {
            compeleteSize += info.getCompeleteSize();
            size += (info.getEndPos() - info.getStartPos() + 1);
        }
        return new LoadInfo(size, compeleteSize, url);
    }

    /**
     * Starts a download off the main thread, then stays alive to report that URL's speed.
     */
    class DownloadFileThread extends Thread {
        private DownloadFileData fileData;

        public DownloadFileThread(DownloadFileData fileData) {
            this.fileData = fileData;
        }

        @Override
        public void run() {
            startDownloadFile(fileData);

            boolean finished = false;

            long startTime = System.currentTimeMillis();
            String url = fileData.getUrl();
            // The baseline is the stored progress, so bytes fetched before this run do not count
            // toward speed.
            long hasCompleteSize = getDownloadInfo(url).getComplete();

            // Reports the download speed every two seconds while downloading
            while (!finished && downloaders.get(url) != null && downloaders.get(url).isDownloading()) {
                try {
                    LoadInfo loadInfo = getDownloadInfo(url);
                    // Ends reporting once stored progress reaches the total, which also happens at
                    // once when nothing is stored (0 >= 0).
                    if (loadInfo.getComplete() >= loadInfo.getFileSize()) {
                        break;
                    }
                    long curTime = System.currentTimeMillis();
                    // Whole seconds since the previous sample, at least 1 to avoid dividing by
                    // zero; e.g. 3 MB gained over 2 s gives 3145728 / 2 / 1024 = 1536 KB/s.
                    long usedTime = (int) ((curTime - startTime) / 1000);
                    startTime = curTime;
                    if (usedTime == 0) {
                        usedTime = 1;
                    }
                    int downloadSpeed = (int) ((loadInfo.getComplete() - hasCompleteSize) / usedTime) / 1024;

                    // A negative value means stored progress fell below the baseline, and
                    // reporting stops.
                    if (downloadSpeed >= 0) {
                        hasCompleteSize = loadInfo.getComplete();
                        android.os.Message message = android.os.Message.obtain();
                        message.obj = url;
                        message.arg1 = downloadSpeed;
                        message.what = 2;
                        mHandler.sendMessage(message);
                    } else {
                        finished = true;
                    }
                    sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Reuses a queued or paused Downloader when one exists, and does nothing if it already reports
     * downloading. Message 0 is queued before download(), so the handler seeds the LoadInfo ahead
     * of progress messages sent afterwards.
     */
    private void startDownloadFile(DownloadFileData fileData) {
        String url = fileData.getUrl();
        Downloader downloader = downloaders.get(url);
        String savePath = getSavePath(fileData);
        if (downloader == null) {
            downloader = new Downloader(url, savePath, threadCount, context, mHandler);
            downloaders.put(url, downloader);
        }
        if (!downloader.isDownloading()) {
            downloader.setDownloading();
            showNotification(fileData.getUrl(), fileData.getGameName());
            LoadInfo loadInfo = downloader.getDownloaderInfors();
            Message message = Message.obtain();
            message.obj = loadInfo;
            message.what = 0;
            mHandler.sendMessage(message);
            downloader.download();
            DownloadFileDBHelper.getInstance(context).addDownloadFile(fileData);
        }
    }

    /**
     * Counts only downloaders in downloading state; queued, paused and disconnected ones take no
     * slot.
     */
    public boolean isDownloadListFull() {
        int count = 0;
        Iterator<Map.Entry<String, Downloader>> iter = downloaders.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Downloader> entry = iter.next();
            Downloader downloader = entry.getValue();
            if (downloader.isDownloading()) {
                count++;
            }
        }

        return count >= DOWNLOAD_COUNT_MAX;
    }

    public int getDownloadState(DownloadFileData fileData) {
        return getDownloadState(fileData.getUrl(), fileData.getGameVersion(), fileData.getGameSrc(), fileData.getGameSize(),
                fileData.getPackageName());
    }

    /**
     * An installed package comes first: a matching versionName gives OPEN, and any other version
     * gives UPDATE. Otherwise a live downloader maps downloading to PAUSE, paused or disconnected
     * to CONTINUE, and waiting to WAITING. With no downloader, the APK file and stored segments
     * decide, as below. Any exception leaves the state reached so far.
     */
    public int getDownloadState(String url, String gameVersion, String gameSrc, long size, String packageName) {
        int state = STATE_DOWNLOAD;
        PackageInfo packageInfo = null;
        try {
            // Throws when the package is not installed, leaving packageInfo null.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
        }
        try {
            if (packageInfo != null) {
                if (packageInfo.versionName.equals(gameVersion)) {
                    state = STATE_OPEN;
                } else {
                    state = STATE_UPDATE;
                }
            } else {
                if (downloaders.get(url) != null) {
                    if (downloaders.get(url).isDownloading()) {
                        state = STATE_PAUSE;
                    } else if (downloaders.get(url).isPause() || downloaders.get(url).isDisconnect()) {
                        state = STATE_CONTINUE;
                    } else if (downloaders.get(url).isWaiting()) {
                        state = STATE_WAITING;
                    }
                } else {
                    File file = new File(GlobalData.getApkDir(), getFileName(url, gameSrc, gameVersion));
                    Boolean hasDownloaded = DownloadDBHelper.getInstance(context).isHasInfos(url);
                    if (file.exists()) {
                        // A full file without segment records is ready to install; segment records
                        // mean a partial download. A file with neither is deleted with its records
                        // and starts over.
                        if (file.length() >= size && !hasDownloaded) {
                            state = STATE_INSTALL;
                        } else if (hasDownloaded) {
                            state = STATE_CONTINUE;
                            LogUtils.d("继续下载");
                        } else {
                            file.delete();
                            DownloadDBHelper.getInstance(context).delete(url);
                            DownloadFileDBHelper.getInstance(context).delete(url);
                            state = STATE_DOWNLOAD;// 重新下载
                            LogUtils.d("曾经下载过，重新下载");
                        }
                    } else {
                        LogUtils.d("没有下载过");
                        state = STATE_DOWNLOAD;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Uses the URL's last path segment when it contains .apk and is shorter than 24 characters,
     * e.g. a URL ending in /game.apk gives game.apk. Otherwise falls back to gameSrc + version +
     * .apk.
     */
    public String getFileName(String url, String gameSrc, String versionName) {
        String filename = "";
        if (!TextUtils.isEmpty(url)) {
            filename = url.substring(url.lastIndexOf("/") + 1);
        }

        if (TextUtils.isEmpty(filename) || filename.indexOf(".apk") == -1 || filename.length() >= 24) {
            filename = gameSrc + versionName + ".apk";
        }
        LogUtils.d("getFileName:" + filename);
        return filename;
    }

    /**
     * Starts at most one queued download per call, and only with a network and a free slot; the
     * file data is reloaded from the database by URL.
     */
    private void checkWating() {
        if (SystemUtils.isNetworkAvailable() && !isDownloadListFull() && !waitingQueue.isEmpty()) {
            Downloader downloader = waitingQueue.poll();
            if (downloader != null) {
                DownloadFileData fileData = DownloadFileDBHelper.getInstance(context).getDownloadFile(downloader.getUrl());
                new DownloadFileThread(fileData).start();
            }
        }
    }

    /**
     * This and the notify helpers below each fire one callback per listener registered for the
     * URL, and do nothing when none are registered.
     */
    private void onResume(String url) {
        List<GameDownloadListener> list = listeners.get(url);
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).onResume(url);
            }
        }
    }

    private void updateProgress(String url, int progress, int incrementProgress) {
        List<GameDownloadListener> list = listeners.get(url);
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).onUpdateProgress(url, progress, incrementProgress);
            }
        }
    }

    private void onPause(String url) {
        List<GameDownloadListener> list = listeners.get(url);
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).onPause(url);
            }
        }
    }

    private void onWaiting(String url) {
        List<GameDownloadListener> list = listeners.get(url);
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).onWaiting(url);
            }
        }
    }

    private void updateSpeed(String url, int speed) {
        List<GameDownloadListener> list = listeners.get(url);
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).onUpdateSpeed(url, speed);
            }
        }

    }

    /**
     * Called on connectivity changes. When the network returns, disconnected downloaders resume;
     * when it drops, downloading ones are disconnected. Queued and user-paused downloads are left
     * alone.
     */
    @Override
    public void onNetworkChange(Boolean isConnected) {
        Iterator<Map.Entry<String, Downloader>> iter = downloaders.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Downloader> entry = iter.next();
            String url = entry.getKey();
            Downloader downloader = entry.getValue();
            if (isConnected) {
                if (downloader.isDisconnect()) {
                    resume(url);
                }
            } else {
                if (downloader.isDownloading()) {
                    disconnect(url);
                }
            }
        }
    }

    /**
     * The custom view is registered as a listener for the URL, so progress callbacks reach the
     * notification. The URL hash is the notification id, which clearDownloadFile reuses to cancel
     * it.
     */
    private void showNotification(String url, String gameName) {
        Intent intent = new Intent(context, DownloadActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = url.hashCode();
        DownloadNotificationView contentView = new DownloadNotificationView(context, gameName);
        Intent buttonIntent = new Intent("com.telratec.m.notification.click");
        buttonIntent.putExtra("url", url);
        // one request code per download so each button keeps its own url
        PendingIntent pendButtonIntent = PendingIntent.getBroadcast(context, notificationId, buttonIntent, 0);
        contentView.setOnClickPendingIntent(R.id.notification_download_button, pendButtonIntent);

        Notification notification = new NotificationCompat.Builder(context).setContent(contentView)
                .setContentIntent(pendingIntent).setSmallIcon(R.drawable.xsj_game_logo).setOngoing(true).build();
        contentView.setNotification(notification);
        contentView.setNotificationId(notificationId);
        registerDownloadListener(url, contentView);
        nm.notify(notificationId, notification);
    }

    /**
     * Prefixes the APK directory unless the file name already contains it.
     */
    private String getSavePath(DownloadFileData fileData) {
        String fileName = getFileName(fileData.getUrl(), fileData.getGameSrc(), fileData.getGameVersion());
        return fileName.indexOf(GlobalData.getApkDir()) == -1 ? GlobalData.getApkDir() + fileName : fileName;
    }

    private void clearDownloadFile(DownloadFileData fileData) {
        String url = fileData.getUrl();
        if (downloaders.get(url) != null) {
            // Pausing first stops the transfer and hands its slot to the next queued download
            // before the entry is reset and removed.
            pause(url);
            downloaders.get(url).reset();
            downloaders.remove(url);
        }

        String fileName = getFileName(url, fileData.getGameSrc(), fileData.getGameVersion());
        // Same path rule as getSavePath.
        String s = fileName.indexOf(GlobalData.getApkDir()) == -1 ? GlobalData.getApkDir() + fileName : fileName;
        File file = new File(s);
        if (file.exists()) {
            file.delete();
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Matches the id used in showNotification.
        nm.cancel(url.hashCode());
        DownloadDBHelper.getInstance(context).delete(url);
    }

}
