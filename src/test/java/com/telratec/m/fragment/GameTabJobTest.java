/*
 * Robolectric tests drive the Game tab of MainActivity: picking a game from the popup list under
 * the title, then using that game's tool grid to kick the account offline, freeze it and unfreeze
 * it, and opening the server-state screen. A test either logs in and picks a game through the
 * list, or writes a GameInfo under FragmentMainGame.GAME_INFO with FileUtils, which a newly built
 * MainActivity reads back as the current game. That stored file is the state shared between the
 * activities built within one test. The helpers games(), tool(), ask() and confirm() find widgets
 * by the text they show, because grid cells, list rows and dialog questions appear only after
 * asynchronous answers.
 */
package com.telratec.m.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telratec.m.R;
import com.telratec.m.TokenJobTest;
import com.telratec.m.activity.MainActivity;
import com.telratec.m.activity.ServerStateActivity;
import com.telratec.m.model.GameInfo;
import com.telratec.m.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Supplier;

/**
 * On the Game tab: pick the game in the title's list, then its tools: kick the account offline,
 * freeze and unfreeze it, and the server-state notices.
 */
public class GameTabJobTest extends TokenJobTest {

    @Test
    public void aPickedGameGetsItsToolsThatKickFreezeAndUnfreezeTheAccount() {
        login("player01", "pass1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.icon_switch_game).performClick();
        ListView games = games();
        // The row is found by game name, so the test does not depend on list order. There is no
        // break, so a duplicate name would be clicked twice.
        for (int i = 0; i < games.getCount(); i++) {
            if ("星河战纪".equals(((GameInfo) games.getItemAtPosition(i)).getGameName())) {
                games.performItemClick(null, i, i);
            }
        }
        assertEquals("星河战纪", text(main, R.id.title_game_name));
        // tool() returns null until the grid has laid out its cells, so the cells are polled
        // instead of being read once.
        runUntil("the tools", () -> tool(main, "踢号") != null);

        tool(main, "踢号").performClick();
        confirm("确定要强制该账号下线吗？");
        runUntil("the kick", () -> "踢号成功".equals(toast()));
        // The lock tool freezes here. The same tool later offers to unfreeze, once the frozen
        // state has been read back.
        tool(main, "安全锁").performClick();
        confirm("确定要踢号并且冻结帐号吗？");
        runUntil("the freeze", () -> "帐号已冻结，再次操作可解冻".equals(toast()));

        // the next start keeps the game and reads the frozen state back: the lock now offers to unfreeze
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("星河战纪", text(again, R.id.title_game_name));
        runUntil("the tools", () -> tool(again, "安全锁") != null);
        // A single click is not enough here, because the lock's question depends on the frozen
        // state that the new activity is still loading. An early click shows a different question,
        // which ask() dismisses before it clicks again.
        ask(() -> tool(again, "安全锁"), "确定要解冻该账号吗？");
        confirm("确定要解冻该账号吗？");
        runUntil("the unfreeze", () -> "解锁成功".equals(toast()));
    }

    @Test
    public void theServerNoticeToolOpensThePickedGamesServersAndKeepsTheChoice() {
        login("player03", "pass0000");
        // Writing the choice directly, with id 2, makes MainActivity start on this game without
        // going through the list.
        GameInfo picked = new GameInfo();
        picked.setGameId("2");
        picked.setGameName("星河战纪");
        FileUtils.writeObjectToFile(FragmentMainGame.GAME_INFO, picked);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runUntil("the tools", () -> tool(main, "开服提醒") != null);
        tool(main, "开服提醒").performClick();
        // The intent that was started is kept, so that it can build the server screen twice and
        // the second build can show the remembered choice.
        Intent intent = started(ServerStateActivity.class);

        ServerStateActivity servers = Robolectric.buildActivity(ServerStateActivity.class, intent).setup().get();
        ListView right = (ListView) servers.findViewById(R.id.server_state_list_right);
        // Two child rows in the right-hand list are taken as the sign that the servers for game 2
        // have loaded.
        runUntil("the servers", () -> right.getChildCount() == 2);
        clickRow(right, "天狼星");
        runUntil("the choice", () -> "设置成功".equals(toast()));
        // The shown name joins the area name and the clicked server 天狼星 with a hyphen.
        assertEquals("星河一区-天狼星", text(servers, R.id.server_state_server_name));
        assertEquals("维护", text(servers, R.id.server_state_server_state));

        ImageView remind = (ImageView) servers.findViewById(R.id.server_state_remind_icon);
        // The icon is checked by the resource id its drawable was created from. The reminder
        // starts on, so one click must ask to turn it off.
        runUntil("on by default", () -> shadowOf(remind.getDrawable()).getCreatedFromResId() == R.drawable.remind_icon_on);
        remind.performClick();
        confirm("确定关闭服务器提醒？");
        runUntil("off", () -> shadowOf(remind.getDrawable()).getCreatedFromResId() == R.drawable.remind_icon_off);

        ServerStateActivity reopened = Robolectric.buildActivity(ServerStateActivity.class, intent).setup().get();
        runUntil("the kept server", () -> "星河一区-天狼星".equals(text(reopened, R.id.server_state_server_name)));
        // The reminder state loads asynchronously, so ask() retries until the dialog offers to
        // turn the reminder back on. That proves the earlier off state was kept.
        ask(() -> reopened.findViewById(R.id.server_state_remind_icon), "确定开启服务器提醒？");
    }

    @Test
    public void aSavedGameTheServerNoLongerOffersIsDroppedAndClosingTheListTakesTheFirst() {
        // Id 9 is one the server's game list does not include. No login happens in this test.
        GameInfo gone = new GameInfo();
        gone.setGameId("9");
        gone.setGameName("旧游戏");
        FileUtils.writeObjectToFile(FragmentMainGame.GAME_INFO, gone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("旧游戏", text(main, R.id.title_game_name));
        games(); // the tools' answer opens the list
        // By the time the list is showing, the stale choice has already been deleted from storage.
        assertNull(FileUtils.readObjectFromFile(FragmentMainGame.GAME_INFO));
        // Closing the popup without a pick must fall back to the first game of the list, 云海仙踪 with
        // id 1, and store it.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        assertEquals("云海仙踪", text(main, R.id.title_game_name));
        assertEquals("1", ((GameInfo) FileUtils.readObjectFromFile(FragmentMainGame.GAME_INFO)).getGameId());
    }

    /** The title's game list, once it shows the three games. */
    private static ListView games() {
        // The popup is looked up through the application shadow, so any popup opened by the tab is
        // found, whichever view opened it.
        runUntil("the game list", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.listview);
        // A count of three games marks the list as filled. A different server answer would keep
        // this waiting.
        runUntil("the games", () -> list.getCount() == 3);
        return list;
    }

    /** The grid cell of a tool, or null while it is not shown. */
    private static View tool(Activity main, String name) {
        // Only the grid's current children are searched, so a tool cell that is not laid out is
        // reported as null just like a missing one.
        GridView grid = (GridView) main.findViewById(R.id.gridview_id);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.equals(text(grid.getChildAt(i), R.id.tool_item_text_id))) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** Clicks until the dialog asks this question: what it asks depends on a state still on its way. */
    private static void ask(Supplier<View> button, String question) {
        // Each try clicks again. A dialog with another question is dismissed first, so the next
        // click opens a fresh one instead of stacking dialogs.
        runUntil(question, () -> {
            button.get().performClick();
            if (dialogShows(question)) {
                return true;
            }
            ShadowDialog.getLatestDialog().dismiss();
            return false;
        });
    }

    /** Checks the dialog asks this, then clicks its 确定 (or the word that stands for it). */
    private static void confirm(String question) {
        assertTrue(question, dialogShows(question));
        // The confirm button reads either 确定 or 关闭 depending on the dialog. The decor view is
        // searched for 确定 to choose which one to click.
        boolean plain = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定") != null;
        clickInDialog(plain ? "确定" : "关闭");
    }
}
