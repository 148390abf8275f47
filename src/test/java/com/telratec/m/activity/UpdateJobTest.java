package com.telratec.m.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import com.lorvirex.MLink;
import com.telratec.m.R;
import com.telratec.m.business.UpdateVersionHelper;
import com.telratec.m.event.EventPatchError;
import com.telratec.m.utils.GlobalData;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

import de.greenrobot.event.EventBus;

/**
 * The self-update, from the version check to the APK (or patch) handed on; the splash: its update and
 * permission gates, and a deep link on a cold start.
 */
public class UpdateJobTest extends ScreenTest {

    /**
     * Written by the event delivery and read by runUntil's polling, possibly on different threads,
     * hence volatile.
     */
    private volatile EventPatchError patchError;

    /**
     * This EventBus finds handlers by the method name onEvent and the event's type.
     */
    public void onEvent(EventPatchError e) {
        patchError = e;
    }

    @Before
    public void storageAllowed() {
        // Granted and mounted before each test, so the update's download folder on external
        // storage is usable.
        shadowOf(GlobalData.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GlobalData.buildVersion = 0; // minADVersion, as the splash read it
    }

    /** The app installed on the device is this older build (the stand-in offers 300344, required 300000). */
    private static void installed(int versionCode) {
        // Changes the version code in the package manager's own record, which the app reads as the
        // installed version.
        shadowOf(GlobalData.application.getPackageManager()).getInternalMutablePackageInfo(GlobalData.application.getPackageName()).versionCode = versionCode;
    }

    /** The system's download of this file has finished (its shadow cannot name the local file). */
    private static void downloaded(File file) {
        // Whatever is asked, the query answers with one finished row naming the given file.
        shadowOf(GlobalData.application).setSystemService(Context.DOWNLOAD_SERVICE, new DownloadManager(GlobalData.application) {
            @Override
            public Cursor query(Query query) {
                MatrixCursor c = new MatrixCursor(new String[]{COLUMN_STATUS, COLUMN_LOCAL_FILENAME});
                c.addRow(new Object[]{STATUS_SUCCESSFUL, file.getAbsolutePath()});
                return c;
            }
        });
        // The broadcast marks the end of the download; idling delivers it to the receiver on the
        // main thread.
        GlobalData.application.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsCheckOffersTheNewVersionAndTheDownloadedApkGoesToTheInstaller() throws Exception {
        installed(299000);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView first = (ListView) screen.findViewById(R.id.setting_listview_first);
        assertNotNull(find(first, "检查升级"));
        // Position 0 is the "检查升级" row found above.
        first.performItemClick(null, 0, 0);
        runUntil("the update offer", () -> dialogShows("修复已知问题"));
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "下载"));

        // The host's DownloadManager refuses the app's own download folder (its API 29+ rule for every app), so
        // the download is not started here; its end is: the APK is there and the system says so.
        File apk = new File(UpdateVersionHelper.DOWNLOAD_PATH, "app.apk");
        apk.getParentFile().mkdirs();
        // Only the "PK" zip signature; the test checks the intent, not the package.
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        downloaded(apk);
        // The installer is started from the application, so the application's shadow holds the
        // intent, not the screen's.
        Intent install = shadowOf(GlobalData.application).getNextStartedActivity();
        assertNotNull("the downloaded APK was not handed to the installer", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
    }

    /** A patch downloaded into a folder whose name holds a '-' rebuilds the APK; unsigned, it is never installed. */
    @Test
    public void aPatchRebuildsTheApkWhichWithoutItsSignatureIsNeverInstalled() throws Exception {
        File base = new File(GlobalData.application.getFilesDir(), "base.apk");
        Files.write(base.toPath(), "PK installed".getBytes("US-ASCII"));
        // The patch is applied to the installed APK, found through applicationInfo.sourceDir.
        shadowOf(GlobalData.application.getPackageManager()).getInternalMutablePackageInfo(GlobalData.application.getPackageName())
                .applicationInfo.sourceDir = base.getPath();
        // "3.5.0" from the patch's name comes back in the rebuilt APK's name checked below.
        File patch = new File(GlobalData.application.getExternalFilesDir("app-updates"), "3.4.4-3.5.0.patch");
        // The patch rebuilds base.apk unchanged, 12 bytes here, so the rebuilt file carries no
        // valid signature.
        Files.write(patch.toPath(), patchKeeping((int) base.length()));
        // The rebuilt APK is written here, so the folder must exist first.
        new File(UpdateVersionHelper.DOWNLOAD_PATH).mkdirs();
        // Registered before the download ends, so the patch result event cannot be missed.
        EventBus.getDefault().register(this);
        downloaded(patch);
        runUntil("the patch result", () -> patchError != null);
        EventBus.getDefault().unregister(this);
        assertEquals("合成包签名不一致，请重新下载！", patchError.getErrorMsg());
        assertTrue(new File(UpdateVersionHelper.DOWNLOAD_PATH, "xishanjugame_v3.5.0.apk").exists());
        assertNull(shadowOf(GlobalData.application).getNextStartedActivity());
    }

    /** A bsdiff patch that rebuilds the old file as it is: one control entry and a diff block of zeros. */
    private static byte[] patchKeeping(int size) throws IOException {
        // One control triple of 8-byte little-endian numbers: take size bytes through the diff
        // block, insert 0 extra bytes, move 0. The bsdiff number encoding equals plain
        // little-endian for these non-negative values.
        byte[] ctrl = bzip2(ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).putLong(size).putLong(0).putLong(0).array());
        // Diff bytes are added to the old bytes, so zeros keep each byte: for 12 bytes, a block of
        // 12 zeros.
        byte[] diff = bzip2(new byte[size]);
        // The 32-byte header: magic, compressed control length, compressed diff length, size of
        // the new file.
        ByteBuffer head = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN).put("BSDIFF40".getBytes("US-ASCII"))
                .putLong(ctrl.length).putLong(diff.length).putLong(size);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head.array());
        out.write(ctrl);
        out.write(diff);
        // The extra block is empty but is still a complete bzip2 stream, so the reader can open
        // it.
        out.write(bzip2(new byte[0]));
        return out.toByteArray();
    }

    private static byte[] bzip2(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the stream writes the bzip2 trailer, so the bytes are read only after the try
        // block.
        try (BZip2CompressorOutputStream bz = new BZip2CompressorOutputStream(out)) {
            bz.write(data);
        }
        return out.toByteArray();
    }

    @Test
    public void aForcedUpdateHoldsTheSplashAndAnOptionalOneCanBeDeclined() {
        installed(299000); // below the required minnumber
        ActivityController<WelcomeActivity> held = Robolectric.buildActivity(WelcomeActivity.class).setup();
        runUntil("the update offer", () -> dialogShows("立即升级"));
        Dialog forced = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(forced).isCancelable());
        assertNull("a forced update offered 取消", find(forced.getWindow().getDecorView(), "取消"));
        // Five seconds of looper time pass with the offer showing, and still no next screen is
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull("the splash let a forced update through", shadowOf(held.get()).getNextStartedActivity());
        // The first splash is torn down before a second one starts.
        held.pause().stop().destroy();

        installed(300300); // newer than required, older than offered
        WelcomeActivity optional = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The forced dialog stays the latest until a new one shows, so it is excluded here.
        runUntil("the update offer", () -> ShadowDialog.getLatestDialog() != forced && dialogShows("取消"));
        clickInDialog("取消");
        runUntil("MainActivity", () -> shadowOf(optional).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(optional).getNextStartedActivity().getComponent().getClassName());

        // declined today: a start later that day goes on without offering it again
        Dialog declined = ShadowDialog.getLatestDialog();
        // A third splash; the latest dialog must still be the declined one.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        runUntil("MainActivity", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(declined, ShadowDialog.getLatestDialog());
    }

    /** Storage refused when asked, then granted on the app's settings page: back from there the splash goes on. */
    @Test
    public void storageGrantedOnTheSettingsPageLetsTheSplashGoOn() {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(GlobalData.application).denyPermissions(storage);
        WelcomeActivity splash = open(WelcomeActivity.class, new Intent());
        ShadowActivity.IntentForResult ask = shadowOf(splash).getNextStartedActivityForResult();
        // The permission request's own code is passed back with a denial, as the system would do.
        splash.onRequestPermissionsResult(ask.requestCode, storage, new int[]{PackageManager.PERMISSION_DENIED});
        clickInDialog("设置");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        shadowOf(splash).clearNextStartedActivities(); // the system's pages
        // Granted before returning from the settings page. The splash checks again then, and a
        // cancelled result does not stop it.
        shadowOf(GlobalData.application).grantPermissions(storage);
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        runUntil("MainActivity", () -> shadowOf(splash).peekNextStartedActivity() != null);
        started(MainActivity.class);
    }

    /** A deep link that starts the app opens the screen of its route, with the link's parameters. */
    @Test
    public void aDeepLinkOnAColdStartOpensItsScreen() throws Exception {
        setStatic(MLink.class, "sInstance", null); // no route registered yet in this process
        open(WelcomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("telratec://m.example/userdetailed?uid=1002&from=share")));
        runUntil("the link's screen", () -> shadowOf(GlobalData.application).peekNextStartedActivity() != null);
        // This link's route opens LoginActivity here, with uid and from copied as string extras.
        Intent login = started(LoginActivity.class);
        assertEquals("1002", login.getStringExtra("uid"));
        assertEquals("share", login.getStringExtra("from"));
    }
}
