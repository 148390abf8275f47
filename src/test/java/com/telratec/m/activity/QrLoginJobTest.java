/*
 * Drives the QR-login flow end to end under Robolectric. open() starts the scanner for one game
 * type. scan() waits until the scanner's private decoding flag turns on, then hands a decoded QR
 * result straight to handleDecode. The tests follow that result into the confirm screen started
 * for a result, a code scanned twice, a missing camera permission, a code for another game and a
 * token the server no longer knows. The @Before grant has to be in place before open(), because
 * without the camera the scanner does not start decoding.
 */
package com.telratec.m.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.mining.app.zxing.decoding.BaseScannerActivity;
import com.telratec.m.R;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.model.AccountInfo;
import com.telratec.m.utils.GlobalData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;

/** A scanned QR code logs the account in on another screen once the user confirms it here. */
public class QrLoginJobTest extends ScreenTest {

    /**
     * The scanner most recently opened. Each scan() call replaces it, so after a second scan the
     * checks below look at the new activity, not the first one.
     */
    private CodeScanerActivity scanner;

    @Before
    public void cameraAllowed() {
        shadowOf(GlobalData.application).grantPermissions(Manifest.permission.CAMERA);
    }

    private void open() {
        // The game type "yhxz" matches the "game" field of the codes the tests expect to be
        // accepted. A code for "xhzj" is refused before any confirm screen opens.
        Intent intent = new Intent(GlobalData.application, CodeScanerActivity.class).putExtra(CodeScanerActivity.KEY_STRING_GAME_TYPE, "yhxz");
        scanner = Robolectric.buildActivity(CodeScanerActivity.class, intent).setup().get();
    }

    private void scan(String text) {
        open();
        // The result is handed over only once the scanner reports it is decoding, as a real camera
        // frame would arrive.
        runUntil("the camera", this::scanning);
        // The code text is JSON carrying the game and a cid. The barcode bitmap argument is passed
        // as null.
        scanner.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
    }

    /** Whether the scanner is reading the camera's frames for a code. */
    private boolean scanning() {
        try {
            // mDecoding is private to BaseScannerActivity, so it is read by reflection. If the
            // field is renamed, every caller fails with an AssertionError instead of quietly
            // reading false.
            Field decoding = BaseScannerActivity.class.getDeclaredField("mDecoding");
            decoding.setAccessible(true);
            return decoding.getBoolean(scanner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aConfirmedScanClosesTheScanner() {
        login("player01", "pass1234");
        scan("{\"game\":\"yhxz\",\"cid\":\"pc-42\"}");
        // Peek leaves the intent queued, so the next line can still take it with
        // getNextStartedActivityForResult.
        runUntil("the confirm screen", () -> shadowOf(scanner).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult confirm = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(SafetyLoginActivity.class.getName(), confirm.intent.getComponent().getClassName());

        SafetyLoginActivity safety = Robolectric.buildActivity(SafetyLoginActivity.class, confirm.intent).setup().get();
        // The default of 0 makes a missing serial fail the positive check on the next line.
        long serial = confirm.intent.getLongExtra(SafetyLoginActivity.KEY_SERIAL_DATA, 0);
        assertTrue(serial > 0);
        assertEquals("登录请求编号：" + serial, ((TextView) safety.findViewById(R.id.safety_login_serial)).getText().toString());
        safety.findViewById(R.id.safety_login_confirm).performClick();
        runUntil("the confirmation", safety::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(safety).getResultCode());
        assertEquals("已确认登录", toast());

        // Robolectric does not route the confirm screen's result back by itself, so it is
        // delivered here by hand. RESULT_OK is expected to close the scanner while leaving the
        // account logged in.
        shadowOf(scanner).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        assertTrue(scanner.isFinishing());
        assertTrue(AccountHelper.isLogin());
    }

    @Test
    public void anExpiredCodeIsRefusedAndTheScannerScansAgain() {
        login("player01", "pass1234");
        scan("{\"game\":\"yhxz\",\"cid\":\"pc-45\"}");
        // get rather than peek consumes the first confirm intent, so the assertNull at the end
        // sees only what the second scan started.
        runUntil("the confirm screen", () -> shadowOf(scanner).getNextStartedActivityForResult() != null);
        scan("{\"game\":\"yhxz\",\"cid\":\"pc-45\"}"); // the same code a second time
        // The server records each cid once, so the repeated pc-45 is refused. The refusal arrives
        // asynchronously, which is why it is polled.
        runUntil("the refusal", () -> "二维码已过期，请刷新".equals(toast()));
        // After the refusal the scanner goes back to decoding instead of finishing.
        runUntil("the scanner again", this::scanning);
        assertNull(shadowOf(scanner).getNextStartedActivityForResult());
    }

    @Test
    public void withoutTheCameraTheScannerWaitsForTheGrant() {
        login("player01", "pass1234");
        // Overrides the @Before grant for this test only.
        shadowOf(GlobalData.application).denyPermissions(Manifest.permission.CAMERA);
        open();
        // Lets a second of main-looper time pass, so a delayed camera start would already have run
        // before the check that decoding is off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(scanning());
        assertEquals(View.GONE, scanner.findViewById(R.id.codescan_content_id).getVisibility());

        shadowOf(GlobalData.application).grantPermissions(Manifest.permission.CAMERA);
        // The grant is set on the shadow first and then delivered through the callback, so a
        // permission check made inside the callback also sees it as granted.
        scanner.onRequestPermissionsResult(102, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(scanning());
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.codescan_content_id).getVisibility());
    }

    @Test
    public void anotherGamesCodeIsRefusedAndAnUnboundAccountIsLoggedOut() {
        login("player01", "pass1234");
        scan("{\"game\":\"xhzj\",\"cid\":\"pc-43\"}");
        // Checked without polling: the game mismatch is reported synchronously inside
        // handleDecode, before any request leaves the app.
        assertEquals("游戏类型不匹配", toast());
        assertNull(shadowOf(scanner).getNextStartedActivityForResult());

        // the server no longer knows this login: the scan logs out and closes the scanner
        AccountInfo stale = AccountHelper.getAccountInfo();
        // Saving an unknown token makes the server answer the next scan with its "not bound or
        // expired" status. The test expects that answer to log the account out and close the
        // scanner.
        stale.setToken("tk-revoked");
        AccountHelper.saveAccountInfo(stale);
        scan("{\"game\":\"yhxz\",\"cid\":\"pc-44\"}");
        runUntil("the refusal", scanner::isFinishing);
        assertEquals("该账号已解绑，请重新登录", toast());
        assertFalse(AccountHelper.isLogin());
        assertNull(shadowOf(scanner).getNextStartedActivityForResult());
    }
}
