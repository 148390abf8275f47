/*
 * Runs downloads inside an Android started service. Callers pass a serializable file description
 * through the static start helper, and the system delivers it to onStartCommand, which hands it to
 * the shared download manager singleton. Both helpers address the intent by the class name as its
 * action and restrict it to the app's own package, so start and stop target the same service. No
 * binding is offered.
 */
package com.telratec.m.game;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.telratec.m.dao.DownloadFileData;
import com.telratec.m.utils.LogUtils;

import java.io.Serializable;

public class DownloadService extends Service {

    public static void startService(Context context, Serializable fileData) {
        Intent intent = new Intent(DownloadService.class.getName());
        intent.setPackage(context.getPackageName());
        intent.putExtra("fileData", fileData);
        context.startService(intent);
    }

    public static void stopService(Context context) {
        Intent intent = new Intent(DownloadService.class.getName());
        intent.setPackage(context.getPackageName());
        context.stopService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        LogUtils.d("DownloadService: onCreate()");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d("DownloadService: onStartCommand()");
        // The system may deliver a null intent when it restarts the service; then nothing is
        // downloaded.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // The extra is cast back to DownloadFileData, so the object passed to startService must be
        // of that type.
        DownloadFileData fileData = (DownloadFileData) intent.getSerializableExtra("fileData");
        GameDownloadManager.getInstance(this).DownloadFile(fileData);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        LogUtils.d("DownloadService: onDestroy()");
        super.onDestroy();
    }
}
