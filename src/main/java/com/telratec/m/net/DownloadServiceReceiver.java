/*
 * Reacts to download-complete broadcasts by checking the one download whose id is stored under
 * "downloadId" in the default shared preferences. It queries DownloadManager for that id and
 * switches on its status. On success it clears the stored id and either hands a patch file to
 * PatchApkTask to build a full APK or installs the file through ApkUtils. On failure it removes
 * the download and clears the id. The id has to be saved elsewhere before the download ends;
 * otherwise the query falls back to id 0.
 */
package com.telratec.m.net;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telratec.m.business.PatchApkTask;
import com.telratec.m.business.UpdateVersionHelper;
import com.telratec.m.utils.ApkUtils;
import com.telratec.m.utils.LogUtils;

public class DownloadServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        DownloadManager dManager = (DownloadManager)

                context.getSystemService(Context.DOWNLOAD_SERVICE);

        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent

                .getAction())) {

            DownloadManager.Query query = new DownloadManager.Query();

            // The stored id decides which download is checked, not the id carried in the
            // broadcast's extras, so completions of other downloads are checked against this same
            // row.
            query.setFilterById(PreferenceManager.getDefaultSharedPreferences(context).getLong("downloadId", 0));

            Cursor cursor = dManager.query(query);

            // A null cursor or an empty result, such as an id that no longer exists, ends handling
            // with no action.
            if (cursor != null && cursor.moveToFirst()) {

                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                switch (status) {

                    // Paused and pending have no break, so a paused download logs all three labels
                    // and a pending one logs two before the shared break; none of them acts.
                    case DownloadManager.STATUS_PAUSED:

                        Log.v("xsj", "STATUS_PAUSED");

                    case DownloadManager.STATUS_PENDING:

                        Log.v("xsj", "STATUS_PENDING");

                    case DownloadManager.STATUS_RUNNING:

                        //正在下载，不做任何事情

                        Log.v("xsj", "STATUS_RUNNING");

                        break;

                    case DownloadManager.STATUS_SUCCESSFUL:

                        //完成

                        Log.v("xsj", "下载完成");
                        
                        //清除保存的下载状态
                        SharedPreferences.Editor editor = PreferenceManager
    		                .getDefaultSharedPreferences(context).edit();
    		            // Clearing the id before installing means a later completion broadcast
    		            // queries with the default 0 instead of repeating this install.
    		            editor.remove("downloadId");
    		            editor.commit();

                        //如果有外存，直接安装否则留在缓存目录中
                        String filename = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        LogUtils.d("DownloadServiceReceiver:" + filename);
                        // Without mounted external storage nothing is installed and the file stays
                        // where DownloadManager wrote it.
                        if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {

                        	//增量更新
                        	if(filename.contains(".patch")) {
                        		// The version is the text between the first '-' after the last '/'
                        		// and the last '.', so "/dl/app-2.3.1.patch" gives "2.3.1".
                        		String newVersion = filename.substring(filename.indexOf("-", filename.lastIndexOf("/"))+1, filename.lastIndexOf("."));
                        		// PatchApkTask gets the application context, the target APK path
                        		// built from DOWNLOAD_PATH, a fixed prefix and the extracted
                        		// version, and the patch path; it is started with execute().
                        		new PatchApkTask(context.getApplicationContext(), UpdateVersionHelper.DOWNLOAD_PATH + "xishanjugame_v" + newVersion + ".apk", filename).execute();
                        	} else {
                        		ApkUtils.installApk(context.getApplicationContext(), filename);
                        	}

                        }

                        break;

                    case DownloadManager.STATUS_FAILED:

                        //移除失败的下载任务

                        Log.v("xsj", "STATUS_FAILED");

                        // The failed download is removed from DownloadManager by the stored id,
                        // then that id is cleared the same way as on success.
                        dManager.remove(PreferenceManager.getDefaultSharedPreferences(context).getLong("downloadId", 0));
                        //清除保存的下载状态
                        SharedPreferences.Editor editor1 = PreferenceManager
        		                .getDefaultSharedPreferences(context).edit();
                        editor1.remove("downloadId");
        		        editor1.commit();

                        break;

                }

            }

       }

    }

}
