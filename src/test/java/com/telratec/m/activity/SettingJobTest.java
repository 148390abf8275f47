/*
 * Drives the settings screen end to end in one signed-in session, with every step on the same
 * activity instance. It seeds three 100 KB files: one in the image folder under GlobalData.sdDir,
 * one in the account folder and one in the app cache. It then clears the cache from the second row
 * of the first list and checks that the size shown there falls to "0.0MB", the image and cache
 * files are gone and the account file remains. Next come the about row, the share popup's copied
 * link, and the logout, which must run last because it finishes the screen.
 */
package com.telratec.m.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telratec.m.R;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.ui.other.KalagameAboutActivity;
import com.telratec.m.utils.GlobalData;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

/** Settings: clear the cache, about, share the app, log out. */
public class SettingJobTest extends ScreenTest {

    /**
     * Makes the folder if needed (an existing folder is fine) and fills the named file with 100 *
     * 1024 = 102400 zero bytes, a non-zero size for the cache row to report.
     */
    private static File write(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[100 * 1024]);
        return f;
    }

    @Test
    public void clearCacheAboutShareAndLogOut() throws Exception {
        login("player01", "pass1234");
        // Binds the signed-in account, so the later null from getBindAccountList shows that logout
        // cleared a list that had one entry.
        AccountHelper.addToAccountList(AccountHelper.getAccountInfo());
        shadowOf(GlobalData.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File image = write(new File(GlobalData.sdDir, "image"), "a.jpg");
        // This file sits in the account folder and must survive the cache clearing.
        File uuid = write(new File(GlobalData.getAccountDir()), "xsj_unique.txt");
        File cache = write(GlobalData.application.getCacheDir(), "c.tmp");

        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The screen works out the size after it starts, so the test waits until the row shows
        // something other than "0.0MB" before clearing.
        runUntil("the cache size", () -> !"0.0MB".equals(rowValue(screen)));
        clickRow((ListView) screen.findViewById(R.id.setting_listview_first), 1); // below 检查升级
        clickInDialog("确定");
        // Both conditions must hold: the row back at "0.0MB" and the app-cache file deleted.
        runUntil("the clearing", () -> "0.0MB".equals(rowValue(screen)) && !cache.exists());
        assertFalse(image.exists());
        assertTrue("clearing the cache removed the account's files", uuid.exists());

        clickRow((ListView) screen.findViewById(R.id.setting_listview_second), 1);
        // Only the intent is checked; the about screen is never created.
        assertEquals(KalagameAboutActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        clickRow((ListView) screen.findViewById(R.id.setting_listview_second), 0);
        // The share options open in a popup window, found as the application's latest popup rather
        // than inside the activity's views.
        click(shadowOf(GlobalData.application).getLatestPopupWindow().getContentView(), "复制链接");
        ClipboardManager clip = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://app.portal.example/download/", clip.getPrimaryClip().getItemAt(0).getText().toString());

        View logout = screen.findViewById(R.id.setting_login_out_button);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        clickInDialog("退出");
        // Logout finishes the settings screen, and the account checks below depend on that.
        runUntil("the logout", screen::isFinishing);
        assertFalse(AccountHelper.isLogin());
        assertNull(AccountHelper.getBindAccountList());
        assertEquals(View.GONE, logout.getVisibility());
    }

    /**
     * Idles the main looper so pending list layout runs, then reads the value text of row 1;
     * returns null while that row is not yet laid out.
     */
    private static String rowValue(SettingActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.setting_listview_first);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(1);
        return row == null ? null : ((TextView) row.findViewById(R.id.item_setting_first_text_value_id)).getText().toString();
    }
}
