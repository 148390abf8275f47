/*
 * A notification layout for one download that subscribes itself to EventBus and redraws on each
 * EventDownload for its own url. DownloadManager.showNotification must first supply the
 * notification and its id; until then events are ignored. Running states show progress, speed and
 * a pause label, open or pause states show a continue label, and install unregisters the view and
 * removes the notification.
 */
package com.telratec.m.game;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.telratec.m.R;
import com.telratec.m.event.EventDownload;

import de.greenrobot.event.EventBus;

public class DownloadNotificationView extends RemoteViews{
    private Context context;
    private Notification notification;
    private NotificationManager nm;
    private String url;
    private int notificationId;

    public DownloadNotificationView(Context context, String gameName, String url) {
        super(context.getPackageName(), R.layout.notification_download_file);
        this.context = context;
        this.url = url;
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        setTextViewText(R.id.notification_title_text, gameName);
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    /**
     * EventBus 2 finds this method by its name onEvent and calls it on the posting thread. Events
     * for other urls are ignored because every download's view is registered at once.
     */
    public void onEvent(EventDownload event){
        if(event == null || notification == null){
            return;
        }
        if(!url.equals(event.getUrl())){
            return;
        }
        int progress = event.getProgress();
        if(event.getState() == DownloadManager.STATE_CONTINUE || event.getState() == DownloadManager.STATE_DOWNLOAD) {
            // A progress of 0 leaves the bar and percentage as they were, so an event without
            // progress does not reset them.
            if(progress > 0){
                setProgressBar(R.id.notification_download_progressbar, 100, progress, false);
                setTextViewText(R.id.notification_download_progress, progress+"%");
            }
            setTextViewText(R.id.notification_download_button, "暂停");
            setTextViewText(R.id.notification_download_speed, event.getSpeed()+"KB/S(下载中)");
            // Assigning flags replaces every earlier flag. Ongoing keeps the notification from
            // being swiped away while running, and the paused branch instead lets a tap dismiss
            // it.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            nm.notify(notificationId, notification);
        }else if(event.getState() == DownloadManager.STATE_OPEN || event.getState() == DownloadManager.STATE_PAUSE){
            setTextViewText(R.id.notification_download_button, "继续");
            setTextViewText(R.id.notification_download_speed, "已暂停");
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            nm.notify(notificationId, notification);
        }else if(event.getState() == DownloadManager.STATE_INSTALL) {
            // Unregistering stops further repaints, so the cancelled notification is not re-posted
            // by later events.
            EventBus.getDefault().unregister(this);
            nm.cancel(notificationId);
        }
    }
}
