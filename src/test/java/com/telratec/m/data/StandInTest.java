package com.telratec.m.data;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.model.AccountInfo;
import com.telratec.m.model.BindResp;
import com.telratec.m.model.ThirdLoginModel;
import com.telratec.m.net.listener.NetHolder;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSUser;
import com.telratec.m.utils.GlobalData;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Field;

/**
 * Runs the data classes against the backend stand-in (stubs/server), started in this JVM: each request goes
 * through the *Data class, NetHolder's Volley queue, the API class's URL and parseBase, and the proxy settings
 * of the surefire argLine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // Conscrypt as the JVM's first provider breaks the JDK's TLS (https to the stand-in)
public abstract class StandInTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        // One stand-in per JVM: loaded by the system class loader, not by each Robolectric sandbox.
        ClassLoader.getSystemClassLoader().loadClass("standin.StandIn").getMethod("start").invoke(null);
    }

    @Before
    public void freshQueueAndNoLogin() throws Exception {
        // Each test has a new Robolectric application; this static must point at it before Fresco
        // and NetHolder are set up.
        GlobalData.application = RuntimeEnvironment.getApplication();
        Fresco.initialize(GlobalData.application); // a completed task's toast shows its icon
        // NetHolder keeps one queue for the process; each test gets one bound to its own application.
        Field queue = NetHolder.class.getDeclaredField("mQueue");
        // mQueue is private and static, so only reflection can replace it.
        queue.setAccessible(true);
        RequestQueue old = (RequestQueue) queue.get(null);
        if (old != null) {
            // Stopping the previous test's queue ends its dispatcher threads, so no late answer
            // from it lands in this test.
            old.stop();
        }
        // The stopped queue is dropped from the field before init is handed this test's
        // application.
        queue.set(null, null);
        NetHolder.init(GlobalData.application);
        // Every test starts signed out; tests that need a user call login or loginNewUser.
        AccountHelper.logOut();
    }

    /** What one request handed its listener. */
    public static class Answer implements NetResponseListener<Object> {
        /**
         * volatile so a write made on another thread is seen by await's loop.
         */
        volatile Object success;
        volatile XSJNetError error;
        volatile String json;

        @Override
        public void onSuccess(int requestId, Object response) {
            success = response;
        }

        @Override
        public void onError(int requestId, XSJNetError e) {
            error = e;
        }

        @Override
        public void onCache(int requestId, String cache) {
            // The raw body, used by failure messages and by checks that read JSON directly.
            json = cache;
        }

        /**
         * Only success or error ends the wait; onCache alone does not.
         */
        boolean done() {
            return success != null || error != null;
        }
    }

    protected interface Call {
        void run(Answer a);
    }

    /** Sends one request and hands back its answer to wait on. */
    protected static Answer call(Call c) {
        Answer a = new Answer();
        // The request is only sent here; ok or error must be called to wait for its answer.
        c.run(a);
        return a;
    }

    /** Runs the main looper until the answer has come (Volley delivers on the main thread). */
    protected static void await(Answer a) {
        // A 20 s limit. Each round idles the main looper and sleeps 10 ms, so answers posted from
        // Volley's threads get delivered.
        long end = System.currentTimeMillis() + 20000;
        while (!a.done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        assertTrue("no answer from the stand-in", a.done());
    }

    @SuppressWarnings("unchecked")
    protected static <T> T ok(Answer a) {
        await(a);
        // The server's message goes into the failure text.
        assertNull("error: " + (a.error == null ? "" : a.error.getMessage()), a.error);
        // Unchecked: the caller's variable must match the class given to the request, or the cast
        // fails at that assignment.
        return (T) a.success;
    }

    protected static XSJNetError error(Answer a) {
        await(a);
        // If the request succeeded, the failure shows the raw body instead.
        assertNotNull("expected an error, got " + a.json, a.error);
        return a.error;
    }

    /** Signs in as LoginActivity does: bind, then the SNS user for the token; returns the token. */
    protected static String login(String account, String password) {
        Answer bind = new Answer();
        // bind alone stores nothing; saveLogin keeps the token and user.
        new AccountData().bind(1, account, password, BindResp.class, bind);
        BindResp resp = ok(bind);
        return saveLogin(resp.getToken());
    }

    /** Signs in a new user (a third-party login the stand-in has not seen), for checks that need a clean state. */
    protected static String loginNewUser() {
        Answer tp = new Answer();
        // A nanoTime id is new each time, so the user carries nothing from earlier tests.
        new AccountData().thirdPartyLogin(1, "tp-" + System.nanoTime(), "qq", null, tp);
        ThirdLoginModel resp = ok(tp);
        return saveLogin(resp.data.token);
    }

    private static String saveLogin(String token) {
        Answer user = new Answer();
        // The SNS user for the token is fetched first, since AccountInfo keeps both the user and
        // the token.
        SNSData.userInfo(2, "", token, user);
        NetModelSNSUser info = ok(user);
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setUser(info.data);
        accountInfo.setToken(token);
        AccountHelper.saveAccountInfo(accountInfo);
        // Fails here if AccountHelper does not count the saved info as a login.
        assertTrue(AccountHelper.isLogin());
        return token;
    }
}
