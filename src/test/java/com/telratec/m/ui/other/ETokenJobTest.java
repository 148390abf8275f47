/*
 * Walks the token features through real screens, using helpers from TokenJobTest such as login,
 * activateToken, text, type, toast, started and runUntil. Each screen is built from the intent
 * that the previous tap started, so the app's own navigation carries every step. The key store is
 * the database keystore.dat. Deleting it stands for lost app data, and a new KeyStore built
 * afterwards shows what a restore wrote back. AppSettings' time-fix seconds move the clock the
 * codes are computed from, and the clock correction resets them.
 */
package com.telratec.m.ui.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.prirelix.android.token.core_lib.AppSettings;
import com.prirelix.android.token.core_lib.KeyStore;
import com.prirelix.android.token.core_lib.OTPKey;
import com.prirelix.token.app.DefaultOTPPropsImpl;
import com.prirelix.token.app.KeyStoreEventsDefault;
import com.prirelix.token.app.YooETokenManager;
import com.telratec.m.R;
import com.telratec.m.TokenJobTest;
import com.telratec.m.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The one-time password of the Game tab, the token screen, its key backup, restore and time correction. */
public class ETokenJobTest extends TokenJobTest {

    /**
     * This is the same Robolectric application that every activity in the test runs in, so the
     * database it deletes is the one they use.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theGameTabShowsTheCodeAndTheTokenScreenBacksUpAndRestoresTheKey() throws Exception {
        loginNewUser();
        YooETokenManager token = activateToken();
        // The serial and raw key bytes are captured now so they can be compared after the store is
        // wiped and restored.
        String sn = token.getCurrentSN();
        byte[] key = token.getKey().getKeyData();

        String before = token.getCurrentOTP();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String shown = "";
        // These are the six single-digit views, joined in order into one string to compare with
        // the six-digit code.
        for (int id : new int[]{R.id.tool_number_1, R.id.tool_number_2, R.id.tool_number_3, R.id.tool_number_4,
                R.id.tool_number_5, R.id.tool_number_6}) {
            shown += text(main, id);
        }
        assertTrue(shown, shown.equals(before) || shown.equals(token.getCurrentOTP()));

        main.findViewById(R.id.game_password_text_layout).performClick();
        // The token screen is built from the intent the tap started, not from a bare one.
        YooETokenActivity screen = Robolectric.buildActivity(YooETokenActivity.class, started(YooETokenActivity.class)).setup().get();
        assertEquals("序列号：" + sn, text(screen, R.id.current_sn_id));

        screen.findViewById(R.id.ll_backups).performClick();
        KeyBackup backup = Robolectric.buildActivity(KeyBackup.class, started(KeyBackup.class)).setup().get();
        type(backup, R.id.backup_pwd, "secret99");
        type(backup, R.id.comfirm_backup_pwd, "secret99");
        backup.findViewById(R.id.btn_backup).performClick();
        // A matching pair of passwords writes the backup, and the screen closes itself.
        assertEquals("备份成功", toast());
        assertTrue(backup.isFinishing());

        // the app's data is lost; the key comes back from the backup
        app.deleteDatabase("keystore.dat");
        screen.findViewById(R.id.ll_restore).performClick();
        // This intent is kept so the restore's result can later be handed back to the token screen
        // as the answer to it.
        Intent restoring = started(KeyRestore.class);
        KeyRestore restore = Robolectric.buildActivity(KeyRestore.class, restoring).setup().get();
        type(restore, R.id.restore_pwd, "secret99");
        restore.findViewById(R.id.btn_restore).performClick();
        assertEquals("恢复成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(restore).getResultCode());
        // Reading the key from a new KeyStore proves the restore rebuilt the database byte for
        // byte, not just the screen.
        OTPKey restored = new KeyStore(app, new KeyStoreEventsDefault(app)).getKeyByName(sn, DefaultOTPPropsImpl.get());
        assertArrayEquals(key, restored.getKeyData());
        // Returning RESULT_OK lets the token screen reload, and it must show the same serial
        // again.
        shadowOf(screen).receiveResult(restoring, Activity.RESULT_OK, null);
        assertEquals("序列号：" + sn, text(screen, R.id.current_sn_id));
    }

    @Test
    public void aWrongPasswordOrAnUnmatchedConfirmationRestoresOrWritesNothing() throws Exception {
        activateToken();
        KeyBackup backup = Robolectric.buildActivity(KeyBackup.class).setup().get();
        type(backup, R.id.backup_pwd, "secret99");
        // A mismatched confirmation only gives a toast. The second click, with matching passwords,
        // then writes a backup under "secret99".
        type(backup, R.id.comfirm_backup_pwd, "secret98");
        backup.findViewById(R.id.btn_backup).performClick();
        assertEquals("两次输入的密码不一致", toast());
        type(backup, R.id.comfirm_backup_pwd, "secret99");
        backup.findViewById(R.id.btn_backup).performClick();
        // With the store deleted, the backup is the only copy of the key.
        app.deleteDatabase("keystore.dat");

        KeyRestore restore = Robolectric.buildActivity(KeyRestore.class).setup().get();
        // A wrong restore password gets the same mismatch message, the screen stays open, and the
        // store remains empty.
        type(restore, R.id.restore_pwd, "secret98");
        restore.findViewById(R.id.btn_restore).performClick();
        assertEquals("两次输入的密码不一致", toast());
        assertFalse(restore.isFinishing());
        assertTrue(new KeyStore(app, new KeyStoreEventsDefault(app)).getAllKeys(DefaultOTPPropsImpl.get()).isEmpty());
    }

    @Test
    public void theCodeFollowsTheKeyAndTheCorrectedClock() throws Exception {
        // RFC 6238's SHA-1 key: at 1111111111 s its code is 14050471, of which the token shows six digits
        new KeyStore(app, new KeyStoreEventsDefault(app)).storeNewKey(DefaultOTPPropsImpl.get(), "20000001",
                "12345678901234567890".getBytes("US-ASCII"));
        // The offset is the target second minus now, so the corrected clock reads 1111111111. For
        // example, at now = 1700000000 the offset is -588888889.
        AppSettings.setTimeFixSeconds(app, 1111111111 - (int) (System.currentTimeMillis() / 1000));
        YooETokenManager token = YooETokenManager.getInstance();
        assertEquals("050471", token.getCurrentOTP());
        assertEquals("20000001", token.getCurrentSN());
        // Since 1111111111 mod 30 = 1, about 29 seconds remain, and the check leaves slack for the
        // test's own run time.
        assertTrue(token.getLeftTime() > 20); // one second into its 30-second slice

        // the correction reads the token servers' clocks, here this machine's: the offset goes back to 0
        YooETokenActivity screen = Robolectric.buildActivity(YooETokenActivity.class).setup().get();
        screen.findViewById(R.id.ll_correct).performClick();
        runUntil("the time correction", () -> "时间校正成功".equals(toast()));
        assertEquals(0, AppSettings.getTimeFixSeconds(app));
        // After the correction, the screen's label shows the current time to the minute.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), text(screen, R.id.correct_time_text));
    }

    @Test
    public void aDeviceWhoseClockIsOffCorrectsItAndStillGetsItsKey() {
        // The clock is set wrong before activation, so activateToken itself must correct it. The
        // offset reading 0 afterwards shows that it did.
        AppSettings.setTimeFixSeconds(app, -3600); // an hour behind: the token server refuses the key request
        YooETokenManager token = activateToken();
        assertEquals(0, AppSettings.getTimeFixSeconds(app));
        assertEquals(6, token.getCurrentOTP().length());
    }
}
