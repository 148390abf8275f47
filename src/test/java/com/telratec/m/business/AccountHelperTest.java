/*
 * Checks AccountHelper's account rules on a plain Application, against its preferences and its
 * static cached account. Each check runs after clearing that cache, so reads come back from
 * storage as after a restart. One test walks through the whole sequence: saving an account,
 * logging the same account in again, switching to a second one, deleting a bound entry, and
 * logging out twice. A test subscriber on the default EventBus counts the EventLogin events to
 * prove that only the first logout announces itself.
 */
package com.telratec.m.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.telratec.m.event.EventLogin;
import com.telratec.m.model.AccountInfo;
import com.telratec.m.model.ModeSNSUser;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The account rules: save, switch between bound accounts, log out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountHelperTest {

    /**
     * Filled by onEvent during one test; JUnit makes a fresh instance for each test, so the list
     * starts empty.
     */
    private final List<EventLogin> logins = new ArrayList<EventLogin>();

    @Before
    public void setUp() throws Exception {
        // The config uses a plain Application, so GlobalData.application is set here for the
        // helpers that read preferences through it.
        GlobalData.application = RuntimeEnvironment.getApplication();
        forgetCachedAccount();
        // Registered on the process-wide default bus; tearDown unregisters it so old test
        // instances do not keep receiving events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus of this package finds the handler by the onEvent name and the parameter type.
     */
    public void onEvent(EventLogin event) {
        logins.add(event);
    }

    /** As after a restart: the account comes back from the preferences. */
    private static void forgetCachedAccount() throws Exception {
        // Static field, so the target is null; clearing it makes the next getter reload from
        // preferences.
        Field f = AccountHelper.class.getDeclaredField("mCurrAccountInfo");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * The token may be null; the delete below matches an entry built without one.
     */
    private static AccountInfo account(String login, String uid, String token) {
        ModeSNSUser user = new ModeSNSUser();
        user.login = login;
        user.uid = uid;
        AccountInfo info = new AccountInfo();
        info.setUser(user);
        info.setToken(token);
        return info;
    }

    @Test
    public void saveSwitchAndLogOut() throws Exception {
        assertFalse(AccountHelper.isLogin());
        assertNull(AccountHelper.getAccount());

        AccountInfo alice = account("alice", "1", "t1");
        AccountHelper.saveAccountInfo(alice);
        AccountHelper.addToAccountList(alice);
        // The saved value is non-empty but never holds the login in plain text.
        String stored = (String) SPUtils.get(GlobalData.application, "account_info", "");
        assertFalse(stored.isEmpty());
        assertFalse(stored.contains("alice"));
        forgetCachedAccount();
        assertTrue(AccountHelper.isLogin());
        assertEquals("alice", AccountHelper.getAccount());
        assertTrue(AccountHelper.isLoginUser("1"));
        // A null uid never counts as the signed-in user.
        assertFalse(AccountHelper.isLoginUser(null));

        // a bound account logged in again keeps one entry and refreshes the current token
        AccountHelper.addToAccountList(account("alice", "1", "t2"));
        // Re-adding uid 1 with token t2 leaves one entry, and the current token becomes t2.
        assertEquals(1, AccountHelper.getBindAccountList().size());
        assertEquals("t2", AccountHelper.getToken());

        // switch to a second account; both stay bound
        AccountInfo bob = account("bob", "2", "t3");
        AccountHelper.addToAccountList(bob);
        AccountHelper.saveAccountInfo(bob);
        forgetCachedAccount();
        assertEquals("bob", AccountHelper.getAccount());
        // accountListContains accepts both a login string and an AccountInfo.
        assertTrue(AccountHelper.accountListContains("alice"));
        assertTrue(AccountHelper.accountListContains(bob));
        // Built with token null, yet it still removes alice's entry, so the list drops from 2 to
        // 1.
        AccountHelper.deleteFromAccountList(account("alice", "1", null));
        assertFalse(AccountHelper.accountListContains("alice"));
        assertEquals(1, AccountHelper.getBindAccountList().size());

        AccountHelper.logOut();
        assertFalse(AccountHelper.isLogin());
        assertNull(AccountHelper.getBindAccountList());
        assertEquals(1, logins.size());
        // The one event comes from logOut and carries state 3.
        assertEquals(3, logins.get(0).state);
        // A second logout while signed out sends no event, so the count stays at 1.
        AccountHelper.logOut();
        assertEquals(1, logins.size());
    }
}
