/*
 * Handles the broadcast from the notification's button. It reads the serialized DownloadFileData
 * extra, pauses the url if its download is running, and otherwise restarts the download only when
 * a database row exists for that url.
 */
package com.telratec.m.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telratec.m.dao.DownloadFileDBHelper;
import com.telratec.m.dao.DownloadFileData;
import com.telratec.m.utils.LogUtils;

public class DownloadNotificationReceiver extends BroadcastReceiver {

    public static final String NOTIFICATION_CLICK_BROADCAST = "com.telratec.m.notification.click";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action.contains(NOTIFICATION_CLICK_BROADCAST)){
            DownloadFileData appDownloadFileData = (DownloadFileData) intent.getSerializableExtra("fileData");
            if (appDownloadFileData == null) {
                return;
            }
            String url = appDownloadFileData.getUrl();
            LogUtils.d("onReceive():" + url);
            // getInstance creates the singleton here if it does not exist yet, bound to this
            // receiver's context.
            if(DownloadManager.getInstance(context).isDownloading(url)) {
                DownloadManager.getInstance(context).pause(url);
            }else if (url != null && DownloadFileDBHelper.getInstance(context).isFileDataExists(url)) {
                DownloadManager.getInstance(context).startDownload(appDownloadFileData);
            }
        }
    }
}
