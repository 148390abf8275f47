/*
 * Robolectric tests cover the message center and game-role chat. Unread counts are kept in
 * GlobalData.mEventNewMessage and are checked as notices and comments are opened. The chat test
 * selects a role, sends a message to a friend, and checks the ChatMsgDBHelper store and both chat
 * pages. Screens are built with the inherited open() from the intents that clicks start, so each
 * step follows the app's own navigation. For chat, the static GameMsgController is cleared first,
 * and a connectivity broadcast lets the new controller connect before the role pages are used.
 */
package com.telratec.m.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.activity.MainActivity;
import com.telratec.m.activity.MessageActivity;
import com.telratec.m.activity.ScreenTest;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.controller.GameMsgController;
import com.telratec.m.dao.ChatMsgDBHelper;
import com.telratec.m.dao.ChatMsgData;
import com.telratec.m.model.RoleInfo;
import com.telratec.m.utils.GlobalData;

import org.junit.Test;

import java.util.List;

import de.greenrobot.event.EventBus;

/** Messages and unread counts; chat with a game friend as a game role. */
public class MessageJobTest extends ScreenTest {

    @Test
    public void theMessageCenterOpensNoticesAndReceivedCommentsAndClearsTheirCount() {
        login("player01", "pass1234");
        MainActivity main = open(MainActivity.class, new Intent());
        // Both the comment count and the new-notice flag must be set before the center opens;
        // otherwise the clearing checked at the end would prove nothing.
        runUntil("the unread counts and notices", () -> GlobalData.mEventNewMessage.getNewCommentCount() > 0
                && GlobalData.mEventNewMessage.isHasNewMessage());

        main.findViewById(R.id.icon_chat_msg).performClick();
        ContentActivity center = open(ContentActivity.class, startedPage(FragmentMessageCenter.class));
        ListView rows = (ListView) center.findViewById(R.id.listview);
        assertEquals(3, rows.getCount()); // the game-role row is for debug builds only

        // The first row opens the notices as a separate MessageActivity, while the second row
        // swaps pages inside the center.
        rows.getChildAt(0).performClick();
        MessageActivity notices = open(MessageActivity.class, started(MessageActivity.class));
        runUntil("the notices", () -> shows(notices, "欢迎来到社区") && shows(notices, "礼包到账"));

        rows.getChildAt(1).performClick(); // the page changes inside the same screen
        runUntil("the received comment", () -> shows(center, "我在青云峰，加我好友。"));
        // Showing the received comments resets the shared comment count to zero.
        assertEquals(0, GlobalData.mEventNewMessage.getNewCommentCount());
    }

    @Test
    public void openingANoticeMarksItReadAndClearsTheNewNoticeFlag() {
        loginNewUser();
        // The shared event object is passed as the "arguments" extra, so the screen and the test
        // see the same flag.
        MessageActivity notices = open(MessageActivity.class, new Intent().putExtra("arguments", GlobalData.mEventNewMessage));
        runUntil("the notice flag", () -> shows(notices, "欢迎来到社区") && GlobalData.mEventNewMessage.isHasNewMessage());
        ListView list = (ListView) notices.findViewById(R.id.listview);
        // Opening the first notice marks it read. The flag then clears once no unread notice
        // remains.
        clickRow(list, 0);
        runUntil("the read notice", () -> !GlobalData.mEventNewMessage.isHasNewMessage());
    }

    @Test
    public void aRoleChatsWithAGameFriend() throws Exception {
        // This runs before login, so that the controller used for the rest of the test is created
        // from scratch.
        freshChatController();
        login("player01", "pass1234");
        open(MainActivity.class, new Intent());
        // the system tells the app that the network is up: the chat servers connect
        GlobalData.application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        GameMsgController chat = GameMsgController.newInstance();
        runUntil("the app server", () -> chat.isAppServerConnected());
        // The login reply after connecting shows nothing on screen, so a fixed pause stands in for
        // a visible condition.
        settle();

        // The role picker is opened directly by naming FragmentSelectRole as the ContentActivity
        // target.
        Intent pick = new Intent(GlobalData.application, ContentActivity.class)
                .putExtra(ContentActivity.TARGET, FragmentSelectRole.class);
        ContentActivity page = open(ContentActivity.class, pick);
        runUntil("the roles", () -> shows(page, "逍遥子") && shows(page, "小逍遥"));
        clickRow((ListView) page.findViewById(R.id.listview), 0);

        runUntil("the friends of 逍遥子", () -> shows(page, "问剑") && page.findViewById(R.id.expandable_listview) != null);
        RoleInfo role = AccountHelper.getAccountInfo().getRoleInfo();
        // Clicking the first row makes that role the account's current role. Its id 900001 and
        // server id are what the stored-message lookup later uses.
        assertEquals(900001, role.id);
        runUntil("the chat server", () -> chat.isConnected());
        View messages = fragment(page, FragmentRoleMessage.class).getView();
        runUntil("the guild on the open 消息 page", () -> texts(messages).contains("听风阁"));
        settle();

        ExpandableListView friends = (ExpandableListView) page.findViewById(R.id.expandable_listview);
        friends.getChildAt(1).performClick(); // the friend row under its group
        runUntil("the chat page", () -> page.findViewById(R.id.edit_text) != null);
        ((EditText) page.findViewById(R.id.edit_text)).setText("今晚一起下副本");
        page.findViewById(R.id.send).performClick();

        // The message is polled in the database rather than on screen, to prove the send went
        // through storage.
        runUntil("the sent message stored", () -> !stored(role).isEmpty());
        assertTrue(stored(role).get(0).getMsg().contains("今晚一起下副本"));
        assertFalse(shows(page, page.getString(R.string.send_error_sever_maintain)));
        // The bubble list is searched inside FragmentChat's own view, because the same page also
        // holds the role pages.
        View bubbles = fragment(page, FragmentChat.class).getView().findViewById(R.id.listview);
        runUntil("my bubble", () -> texts(bubbles).contains("今晚一起下副本"));
        assertFalse("my bubble is labelled with the friend's name", texts(bubbles).contains("问剑"));

        page.onBackPressed(); // to the role's pages, whose 消息 page stayed open
        runUntil("the new chat on the 消息 page", () -> texts(messages).contains("今晚一起下副本"));
    }

    /**
     * Reads the messages stored for this role with the friend 问剑, under the server-name string
     * liujie. The last three numbers are passed as they are.
     */
    private static List<ChatMsgData> stored(RoleInfo role) {
        return ChatMsgDBHelper.getInstance(GlobalData.application).getMsgList(role.id, role.serverId,
                GlobalData.application.getString(R.string.liujie), "问剑", 11, 0, 0);
    }

    /** As in a new process: no chat controller from an earlier test. */
    private static void freshChatController() throws Exception {
        // setStatic puts null into the field mMsgController and returns the value it replaced. The
        // caller casts that value back to the controller.
        GameMsgController old = (GameMsgController) setStatic(GameMsgController.class, "mMsgController", null);
        // On the first chat test of a run there is no earlier controller, so the field is already
        // null.
        if (old != null) {
            // Unregistering first keeps the old controller from reacting to events meant for the
            // new one, and close() then ends its connection.
            EventBus.getDefault().unregister(old);
            old.close();
        }
    }

    /** Lets a login reply that nothing on the screen shows come in. */
    private static void settle() {
        // Wall-clock time is used, so each call waits about 1500 ms of real time while runUntil
        // keeps running.
        long end = System.currentTimeMillis() + 1500;
        runUntil("a moment", () -> System.currentTimeMillis() > end);
    }
}
