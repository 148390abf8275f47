/*
 * Robolectric job tests of LoginActivity: a passport login, the SMS check that binds a phone
 * before the login completes, the refusals that keep the SMS screen open for a retry, a QQ sign-in
 * and a cancelled WeChat sign-in. The test instance subscribes to EventBus and collects each
 * EventLogin. loggedIn() then checks the outcome all successful logins share: the screen finishes
 * with result 200, the account is current and listed, and exactly one login event arrived with
 * state 1. SMS codes are read from what the app prints to System.out while a click runs.
 */
package com.telratec.m.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.Button;

import com.telratec.m.R;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.event.EventLogin;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

/** Passport login with the SMS check for an unbound phone; third-party login. */
public class LoginJobTest extends ScreenTest {

    /**
     * Filled by onEvent; JUnit makes a new test instance for each test, so the list starts empty
     * every time.
     */
    private final List<EventLogin> logins = new ArrayList<EventLogin>();
    private LoginActivity login;

    /**
     * greenrobot EventBus 2 finds subscriber methods named onEvent by reflection, so the name and
     * public access are required.
     */
    public void onEvent(EventLogin e) {
        logins.add(e);
    }

    @Before
    public void openLogin() {
        // Registered before the screen is built, so no login event from that screen is missed.
        EventBus.getDefault().register(this);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void unregister() {
        // EventBus.getDefault() is static and outlives the test, so an instance left registered
        // would keep collecting events from later tests.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The result code checked is the app's own 200, not Activity.RESULT_OK (-1).
     */
    private void loggedIn(String account) {
        runUntil("the login", login::isFinishing);
        assertEquals(200, shadowOf(login).getResultCode());
        assertEquals(account, AccountHelper.getAccount());
        assertTrue(AccountHelper.accountListContains(account));
        assertEquals(1, logins.size());
        assertEquals(1, logins.get(0).state);
    }

    @Test
    public void passportLoginSignsInAndCloses() {
        // The leading space and capital in " Player01" must be gone from the stored account, which
        // is "player01".
        submitLogin(login, " Player01", "pass1234");
        loggedIn("player01");
        assertEquals("云中客", AccountHelper.getAccountInfo().getNickName());
    }

    @Test
    public void anUnboundPhoneIsBoundByAnSmsCodeBeforeTheLogin() {
        submitLogin(login, "editor", "edit2468");
        // The binding screen is started for a result, and the login is not done until that result
        // comes back.
        runUntil("the SMS screen", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult sms = shadowOf(login).getNextStartedActivityForResult();
        assertFalse(AccountHelper.isLogin());

        BindPhoneVerifyActivity verify = Robolectric.buildActivity(BindPhoneVerifyActivity.class, sms.intent).setup().get();
        type(verify, R.id.bind_phone_identify_id, "110101198808081234");
        type(verify, R.id.bind_phone_number_id, "13800000004");
        String code = smsCodeFor("editor", () -> verify.findViewById(R.id.bind_phone_get_code).performClick());
        runUntil("the code sent", () -> "验证码已发送请注意查收".equals(toast()));
        type(verify, R.id.bind_phone_verify_code, code);
        verify.findViewById(R.id.bind_phone_ok_button).performClick();
        runUntil("the check", verify::isFinishing);
        assertEquals(200, shadowOf(verify).getResultCode());

        // Hands the verify screen's 200 back to the login screen, which then completes the login.
        shadowOf(login).receiveResult(sms.intent, 200, null);
        loggedIn("editor");
    }

    /** Clicks, and reads the code the stand-in texted to the phone (it prints each SMS). */
    private static String smsCodeFor(String account, Runnable click) {
        // System.out is swapped for a buffer with autoflush on, so printed lines are visible to
        // the wait below as soon as they are written.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            click.run();
            runUntil("the SMS", () -> out.toString().contains("SMS code for " + account));
        } finally {
            // Restored in finally, so a timeout in runUntil does not leave the buffer as
            // System.out for later tests.
            System.setOut(stdout);
        }
        // Takes the digits after "SMS code for <account>: "; for example, "SMS code for editor:
        // 482913" gives "482913".
        Matcher m = Pattern.compile("SMS code for " + account + ": (\\d+)").matcher(out.toString());
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void aWrongIdNumberOrCodeKeepsTheSmsScreenForARetry() {
        // Opens the binding screen directly with the type and account extras that the login would
        // send.
        Intent intent = new Intent().putExtra("type", BindPhoneVerifyActivity.TYPE_BIND_PHONE).putExtra("account", "player02");
        BindPhoneVerifyActivity verify = Robolectric.buildActivity(BindPhoneVerifyActivity.class, intent).setup().get();
        Button getCode = (Button) verify.findViewById(R.id.bind_phone_get_code);
        // The id number ends in 9999 and does not match, so the server refuses and no code is
        // sent.
        type(verify, R.id.bind_phone_identify_id, "110101199202029999");
        type(verify, R.id.bind_phone_number_id, "13800000002");
        getCode.performClick();
        runUntil("the refusal", () -> "身份证号或手机号不符".equals(toast()));
        // After a refusal the button must be enabled again and show its original label, so the
        // user can retry.
        assertTrue(getCode.isEnabled());
        assertEquals(verify.getString(R.string.get_verify_code), getCode.getText().toString());

        type(verify, R.id.bind_phone_identify_id, "110101199202021234");
        // With the matching id number a code is sent, but it is dropped so a wrong one can be
        // typed.
        smsCodeFor("player02", getCode::performClick);
        type(verify, R.id.bind_phone_verify_code, "000000x");
        verify.findViewById(R.id.bind_phone_ok_button).performClick();
        runUntil("the refusal", () -> "验证码错误".equals(toast()));
        assertFalse(verify.isFinishing());
        assertFalse(AccountHelper.isLogin());
        // The wait dialog must be hidden after the refusal; getLatestDialog() must not be null
        // here.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The platform's app is on the device. */
    private static void install(String pkg) {
        // A launcher activity registered under the package makes the package manager report the
        // app as installed.
        ShadowPackageManager pm = shadowOf(GlobalData.application.getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void qqSignInLogsInThroughTheThirdPartyLogin() {
        install("com.tencent.mobileqq");
        login.findViewById(R.id.icon_qq).performClick();
        // The QQ click starts an activity for a result in the QQ package, which the test answers
        // itself.
        ShadowActivity.IntentForResult qq = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", qq.intent.getComponent().getPackageName());

        // System.nanoTime() gives each run a different access token.
        Intent answer = new Intent().putExtra("access_token", "qq-token-" + System.nanoTime()).putExtra("openid", "qq-open-1");
        shadowOf(login).receiveResult(qq.intent, Activity.RESULT_OK, answer);
        // The QQ answer alone must not close the screen; it closes only after the login with that
        // token succeeds.
        assertFalse("the answer of the QQ app closed the screen before the login", login.isFinishing());
        runUntil("the login", login::isFinishing);
        // The account name comes from the server, so loggedIn checks whatever account is current
        // and the prefixes are checked after.
        loggedIn(AccountHelper.getAccount());
        assertTrue(AccountHelper.getAccount().startsWith("tp_qq_"));
        assertTrue(AccountHelper.getAccountInfo().getNickName().startsWith("qq用户"));
    }

    @Test
    public void aCancelledWeChatSignInHidesTheWaitDialogAndSendsNothing() {
        install("com.tencent.mm");
        login.findViewById(R.id.icon_weixing).performClick();
        // The click shows a wait dialog, which must be hidden once WeChat answers.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // WeChat answers through the app's wxapi.WXEntryActivity
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("errCode", -2)).setup();
        assertFalse(wait.isShowing());
        // Two seconds on the main looper let any delayed login work run before the checks that
        // nothing happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(login.isFinishing());
        assertFalse(AccountHelper.isLogin());
    }
}
