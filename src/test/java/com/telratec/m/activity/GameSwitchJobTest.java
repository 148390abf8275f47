package com.telratec.m.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirelix.android.token.core_lib.KeyStore;
import com.prirelix.token.app.DefaultOTPPropsImpl;
import com.prirelix.token.app.KeyStoreEventsDefault;
import com.prirelix.token.app.YooETokenManager;
import com.telratec.m.R;
import com.telratec.m.TokenJobTest;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

/**
 * Game protection, from the Game tab's lock: bind the token after the SMS check, link and unlink games, lock the
 * login, trade protection, unbind.
 */
public class GameSwitchJobTest extends TokenJobTest {

    /**
     * The second half reads back what the first half left on the server, so the order of these
     * flips decides what the later visit must show.
     */
    @Test
    public void theTokenIsBoundAfterTheSmsCodeThenGamesAreLinkedLockedAndTradeProtected() {
        login("player03", "pass0000");
        activateToken();
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.game_lock).performClick();
        Intent intent = started(GameSwitchActivity.class);
        GameSwitchActivity screen = open(intent);
        CheckBox token = (CheckBox) screen.findViewById(R.id.checkbox_id);
        assertFalse(token.isChecked());

        // The tap alone binds nothing. The bind goes out only once the SMS code is in.
        token.performClick(); // no game session yet: the token server asks for the SMS code
        smsCode(screen);
        // Waits for the checkbox and for the wait dialog to close, so a request still in flight is
        // not taken as the result.
        runUntil("the bind", () -> token.isChecked() && !loading());
        flip(screen, "云海仙踪", R.id.switch_button, true); // link, then unlink
        flip(screen, "云海仙踪", R.id.switch_button, false);
        flip(screen, "长风剑歌", R.id.switch_button, true); // the jx game: its trade protection comes on with it
        // Checked with no tap of its own: linking this game is what turned trade protection on.
        assertTrue(row(screen, "长风剑歌", R.id.switch_button_pwd).isChecked());
        flip(screen, "长风剑歌", R.id.switch_button_login, true);

        screen.finish();
        // Robolectric does not hand a finished screen's result to its caller, so it is passed back
        // here for MainActivity to update its token text.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals("已开启", text(main, R.id.token_text));

        // what the token server now holds comes back on the next visit, and the trade protection goes off on both
        GameSwitchActivity again = open(intent);
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox_id)).isChecked());
        assertFalse(row(again, "云海仙踪", R.id.switch_button).isChecked());
        assertTrue(row(again, "长风剑歌", R.id.switch_button_login).isChecked());
        assertTrue(row(again, "长风剑歌", R.id.switch_button_pwd).isChecked());
        // The next line checks this on a freshly opened screen, so the switch must have reached
        // the server, not only changed on screen.
        flip(again, "长风剑歌", R.id.switch_button_pwd, false);
        assertFalse(row(open(intent), "长风剑歌", R.id.switch_button_pwd).isChecked());
    }

    /** Taps a switch and waits until the token server's answer has left it in that state. */
    private static void flip(Activity screen, String game, int id, boolean on) {
        // The switch can change at once and change back when the server answers. Waiting for both
        // the state and the closed dialog catches that late reversal.
        row(screen, game, id).performClick();
        runUntil(game + " " + on, () -> row(screen, game, id).isChecked() == on && !loading());
    }

    @Test
    public void theTokenTheServerKnowsBecomesCurrentAndUnbindingAsksFirst() {
        Application app = RuntimeEnvironment.getApplication();
        login("player01", "pass1234");
        YooETokenManager manager = activateToken();
        String bound = manager.getCurrentSN();
        // The first key is bound under a session before the second key exists, so the server holds
        // the first serial.
        send(l -> manager.bind(7, AccountHelper.getAccount(), "session", l));
        AccountHelper.getAccountInfo().setSessionId("session");
        // a second key on this device, now the selected one
        new KeyStore(app, new KeyStoreEventsDefault(app)).storeNewKey(DefaultOTPPropsImpl.get(), "20000002", new byte[20]);
        // Storing a key makes it the current one, as checked here.
        assertEquals("20000002", manager.getCurrentSN());

        GameSwitchActivity screen = open(new Intent(app, GameSwitchActivity.class));
        CheckBox token = (CheckBox) screen.findViewById(R.id.checkbox_id);
        assertTrue(token.isChecked());
        // Opening the screen switches the current serial back to the one the server has bound.
        assertEquals(bound, manager.getCurrentSN());

        token.performClick();
        // The first tap only asks. Declining leaves the token bound and the box checked.
        assertTrue(token.isChecked());
        clickInDialog("还是先算了");
        token.performClick();
        clickInDialog("马上解绑");
        runUntil("the unbind", () -> !token.isChecked());
        assertEquals("解绑成功", toast());
        assertFalse(((CheckBox) open(new Intent(app, GameSwitchActivity.class)).findViewById(R.id.checkbox_id)).isChecked());
    }

    @Test
    public void aLockOrTradePasswordAskedForBeforeTheGameSessionIsSentOnceTheSmsCodeIsIn() {
        login("player01", "pass1234");
        YooETokenManager manager = activateToken();
        String me = AccountHelper.getAccount();
        // Sets the server's state directly: token bound, this game linked, its login unlocked and
        // trade protection off.
        send(l -> manager.bind(7, me, "session", l));
        send(l -> manager.linkGame(5, me, "jx3gc", l));
        send(l -> manager.unlockGame(12, me, "session", l));
        send(l -> manager.disableTradeProtect(10, me, "session", l));

        // signed in again on this device: no game session yet
        GameSwitchActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), GameSwitchActivity.class));
        assertFalse(row(screen, "长风剑歌", R.id.switch_button_login).isChecked());
        // Locking needs a game session. The tap leads to the SMS dialog first, and the lock goes
        // out once the code is typed.
        row(screen, "长风剑歌", R.id.switch_button_login).performClick();
        smsCode(screen);
        runUntil("the lock", () -> !loading());
        assertEquals("账号已锁定", toast());
        assertTrue(row(screen, "长风剑歌", R.id.switch_button_login).isChecked());

        login("player01", "pass1234"); // and again: the dynamic trade password waits for the code likewise
        row(screen, "长风剑歌", R.id.switch_button_pwd).performClick();
        smsCode(screen);
        runUntil("the trade password", () -> !loading());
        assertEquals("已打开动态交易密码", toast());
    }

    /** Sends one request of the token server and waits for its answer. */
    private static void send(Consumer<NetResponseListener> request) {
        // A one-element array lets the anonymous listener set the flag. Errors are ignored, so a
        // refused request fails by runUntil's timeout, not here.
        boolean[] done = new boolean[1];
        request.accept(new NetResponseListener() {
            public void onSuccess(int id, Object o) {
                done[0] = true;
            }

            public void onError(int id, XSJNetError e) {
            }

            public void onCache(int id, String s) {
            }
        });
        runUntil("the token server", () -> done[0]);
    }

    /** Types a code into the SMS dialog once the token server has asked for one. */
    private static void smsCode(Activity screen) {
        // The dialog is a fragment that appears only after the server's answer, so it is polled
        // for by its tag.
        runUntil("the SMS dialog", () -> screen.getFragmentManager().findFragmentByTag("smsdialog") != null);
        DialogFragment sms = (DialogFragment) screen.getFragmentManager().findFragmentByTag("smsdialog");
        ViewGroup grid = (ViewGroup) sms.getView().findViewById(R.id.gridpasswordview);
        ((EditText) grid.getChildAt(grid.getChildCount() - 1)).setText("123456");
    }

    /** Opens the screen and waits for its three answers: the token state, the games and the linked games. */
    private static GameSwitchActivity open(Intent intent) {
        GameSwitchActivity screen = Robolectric.buildActivity(GameSwitchActivity.class, intent).setup().get();
        // A listed row can still have a disabled switch. Waiting until it is enabled makes the
        // next click land.
        runUntil("the games", () -> !loading() && row(screen, "云海仙踪", R.id.switch_button) != null
                && row(screen, "云海仙踪", R.id.switch_button).isEnabled());
        return screen;
    }

    private static boolean loading() {
        // Any showing dialog counts as loading, not only the wait dialog.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    /** The switch of a game's row, or null while the game is not listed. */
    private static CompoundButton row(Activity screen, String game, int id) {
        // Only the rows the list has laid out are searched, so a game out of view reads as null.
        ListView list = (ListView) screen.findViewById(R.id.listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.game_name);
            if (name != null && game.equals(((TextView) name).getText().toString())) {
                return (CompoundButton) list.getChildAt(i).findViewById(id);
            }
        }
        return null;
    }
}
