/*
 * Drives AccountManagementActivity with player01 logged in, through the screen helpers of
 * ScreenTest. One test adds player03 through a LoginActivity started for result, switches to it
 * while listening on the EventBus, and then deletes player01. The other checks that the logged-in
 * account's delete button only shows a toast, and that adding the same name in a different case is
 * refused with no dialog shown.
 */
package com.telratec.m.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.telratec.m.R;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.event.EventLogin;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** Several bound accounts: add one through the login screen, switch to it, unbind the other. */
public class AccountManagementJobTest extends ScreenTest {

    /**
     * Collects the login events posted while the test is registered, which is only around the
     * switch.
     */
    private final List<EventLogin> logins = new ArrayList<EventLogin>();
    private AccountManagementActivity screen;
    private ListView list;

    /**
     * Public so the EventBus can find this handler by its name and argument type.
     */
    public void onEvent(EventLogin e) {
        logins.add(e);
    }

    @Before
    public void loggedInAsPlayer01() {
        login("player01", "pass1234");
        // The logged-in account is put into the bound list, giving the screen one account row.
        AccountHelper.addToAccountList(AccountHelper.getAccountInfo()); // as LoginActivity does
        screen = Robolectric.buildActivity(AccountManagementActivity.class).setup().get();
        list = (ListView) screen.findViewById(R.id.account_listview);
    }

    @Test
    public void addSwitchAndUnbind() {
        // Footer rows are subtracted so only account rows are counted; with one account the footer
        // sits at position 1.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        clickRow(list, 1); // the footer: 添加账号
        ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, add.intent).setup().get();
        submitLogin(login, "player03", "pass0000");
        runUntil("the added login", login::isFinishing);
        // The login screen's result is handed back to the account screen, which then shows the new
        // row.
        shadowOf(screen).receiveResult(add.intent, shadowOf(login).getResultCode(), null);
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("player01", AccountHelper.getAccount()); // adding does not switch

        EventBus.getDefault().register(this);
        // With two accounts, position 1 is now player03's row, not the footer, so this opens the
        // switch dialog.
        clickRow(list, 1);
        clickInDialog("确定");
        EventBus.getDefault().unregister(this);
        assertEquals("player03", AccountHelper.getAccount());
        assertEquals(1, logins.size());
        assertEquals(2, logins.get(0).state);

        // Running the looper lets the list lay out its rows, so getChildAt(0) exists.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).findViewById(R.id.account_item_right).performClick(); // delete player01
        clickInDialog("确定");
        // The unbind finishes asynchronously; the test waits for its success toast.
        runUntil("the unbind", () -> "删除成功".equals(toast()));
        assertEquals(1, AccountHelper.getBindAccountList().size());
        assertEquals("player03", AccountHelper.getBindAccountList().get(0).getAccount());
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("player03", AccountHelper.getAccount());
    }

    @Test
    public void theCurrentAccountCanBeNeitherDeletedNorAddedAgain() {
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).findViewById(R.id.account_item_right).performClick();
        assertEquals("登录账号不允许删除！", toast());
        assertNull(ShadowDialog.getLatestDialog());

        // Still one account, so position 1 is the footer and opens the add screen.
        clickRow(list, 1);
        ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, add.intent).setup().get();
        assertEquals(login.getString(R.string.add), ((Button) login.findViewById(R.id.login_button_id)).getText().toString());
        // The name differs only in case, and the test expects it to be refused as already added.
        submitLogin(login, "Player01", "pass1234");
        assertEquals("该账号已添加", toast());
        assertNull("a request went out", ShadowDialog.getLatestDialog());
        assertFalse(login.isFinishing());
        assertEquals(1, AccountHelper.getBindAccountList().size());
    }
}
