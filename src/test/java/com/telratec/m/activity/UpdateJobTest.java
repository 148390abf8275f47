package com.telratec.m.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.telratec.m.R;
import com.telratec.m.business.UpdateVersionHelper;
import com.telratec.m.event.EventPatchError;
import com.telratec.m.utils.GlobalData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import de.greenrobot.event.EventBus;

/** J2: the self-update, from the version check to the APK handed to the installer; the splash's update gate (J1). */
public class UpdateJobTest extends ScreenTest {

    private volatile EventPatchError patchError;

    public void onEvent(EventPatchError e) {
        patchError = e;
    }

    @Before
    public void storageAllowed() {
        shadowOf(GlobalData.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GlobalData.buildVersion = 300000; // minADVersion, as the splash read it
    }

    /** The app installed on the device is this older build (the stand-in offers 300344, required 300000). */
    private static void installed(int versionCode) {
        shadowOf(GlobalData.application.getPackageManager()).getInternalMutablePackageInfo(GlobalData.application.getPackageName()).versionCode = versionCode;
    }

    /** The system's download of this file has finished (its shadow cannot name the local file). */
    private static void downloaded(File file) {
        shadowOf(GlobalData.application).setSystemService(Context.DOWNLOAD_SERVICE, new DownloadManager(GlobalData.application) {
            @Override
            public Cursor query(Query query) {
                MatrixCursor c = new MatrixCursor(new String[]{COLUMN_STATUS, COLUMN_LOCAL_FILENAME});
                c.addRow(new Object[]{STATUS_SUCCESSFUL, file.getAbsolutePath()});
                return c;
            }
        });
        GlobalData.application.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsCheckOffersTheNewVersionAndTheDownloadedApkGoesToTheInstaller() throws Exception {
        installed(299000);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView first = (ListView) screen.findViewById(R.id.setting_listview_first);
        assertNotNull(find(first, "检查升级"));
        first.performItemClick(null, 0, 0);
        runUntil("the update offer", () -> dialogShows("修复已知问题"));
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "下载"));

        // The host's DownloadManager refuses the app's own download folder (its API 29+ rule for every app), so
        // the download is not started here; its end is: the APK is there and the system says so.
        File apk = new File(UpdateVersionHelper.DOWNLOAD_PATH, "app.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        downloaded(apk);
        Intent install = shadowOf(GlobalData.application).getNextStartedActivity();
        assertNotNull("the downloaded APK was not handed to the installer", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
    }

    @Test
    public void aPatchThatCannotBeAppliedIsReportedAndNeverInstalled() throws Exception {
        EventBus.getDefault().register(this);
        File patch = new File(GlobalData.application.getExternalCacheDir(), "3.4.4-3.5.0.patch");
        Files.write(patch.toPath(), "BSDIFF40 but cut short".getBytes("US-ASCII"));
        downloaded(patch);
        runUntil("the patch result", () -> patchError != null);
        EventBus.getDefault().unregister(this);
        assertTrue(patchError.getErrorMsg().endsWith("请重新下载！"));
        assertNull(shadowOf(GlobalData.application).getNextStartedActivity());
    }

    private static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && find(d.getWindow().getDecorView(), text) != null;
    }

    @Test
    public void aForcedUpdateHoldsTheSplashAndAnOptionalOneCanBeDeclined() {
        installed(299000); // below the required minnumber
        ActivityController<WelcomeActivity> held = Robolectric.buildActivity(WelcomeActivity.class).setup();
        runUntil("the update offer", () -> dialogShows("立即升级"));
        Dialog forced = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(forced).isCancelable());
        assertNull("a forced update offered 取消", find(forced.getWindow().getDecorView(), "取消"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull("the splash let a forced update through", shadowOf(held.get()).getNextStartedActivity());
        held.pause().stop().destroy();

        installed(300300); // newer than required, older than offered
        WelcomeActivity optional = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        runUntil("the update offer", () -> ShadowDialog.getLatestDialog() != forced && dialogShows("取消"));
        clickInDialog("取消");
        runUntil("MainActivity", () -> shadowOf(optional).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(optional).getNextStartedActivity().getComponent().getClassName());
    }
}
