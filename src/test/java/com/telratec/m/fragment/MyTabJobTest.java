/*
 * Robolectric tests cover the My tab of MainActivity, which myTab() opens by putting TAB_MY in the
 * intent. They check the profile and its entry rows, where a guest is sent instead, the daily
 * check-in, rice-ball credits and the credit mall, level and limited-time tasks, and skins. Each
 * click is followed through the intent it starts. startedPage is used for pages hosted in
 * ContentActivity, the BasicFragment subclasses, and started for plain activities. Some credits
 * are earned outside the UI through TaskData and SNSData calls, so the screens must pick them up
 * from the server's answers. The skin tests check the path SkinEngine saves and the relaunch that
 * follows a pick.
 */
package com.telratec.m.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.activity.CreditActivity;
import com.telratec.m.activity.DownloadActivity;
import com.telratec.m.activity.FragmentMyChannle;
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.activity.MainActivity;
import com.telratec.m.activity.MyFavoriteActivity;
import com.telratec.m.activity.MyTaskActivity;
import com.telratec.m.activity.ScreenTest;
import com.telratec.m.activity.TaskHistoryActivity;
import com.telratec.m.activity.WebViewActivity;
import com.telratec.m.activity.WelcomeActivity;
import com.telratec.m.data.SNSData;
import com.telratec.m.data.TaskData;
import com.telratec.m.skin.SkinEngine;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** The My tab hub, daily check-in, tasks, rice balls and the credit mall, the app skin. */
public class MyTabJobTest extends ScreenTest {

    /**
     * Opens MainActivity straight on the My tab through KEY_TAB_ID, so no tab click is needed.
     */
    static MainActivity myTab() {
        Intent intent = new Intent().putExtra(MainActivity.KEY_TAB_ID, MainActivity.TAB_MY);
        return open(MainActivity.class, intent);
    }

    @Test
    public void theMyTabShowsTheUserAndItsRowsOpenTheirScreens() {
        login("player01", "pass1234");
        MainActivity main = myTab();
        TextView nick = (TextView) main.findViewById(R.id.nick_name);
        runUntil("the profile", () -> "云中客".equals(nick.getText().toString()));

        ListView rows = (ListView) main.findViewById(R.id.listview_second);
        // These targets are listed in the row order of listview_second, so index i in the array is
        // the screen that row i must open.
        Class<?>[] opens = {FragmentMyChannle.class, FragmentMyPack.class, MyFavoriteActivity.class, FragmentSkin.class,
                DownloadActivity.class, FragmentDraft.class};
        Intent myChannels = null;
        // The loop runs from the last row to the first, so it ends on row 0, the channel page, and
        // that intent is the one kept.
        for (int i = opens.length - 1; i >= 0; i--) {
            clickRow(rows, i);
            // Pages that are BasicFragment subclasses open inside ContentActivity, so the intent
            // is matched by its page class instead of by the activity.
            myChannels = BasicFragment.class.isAssignableFrom(opens[i]) ? startedPage(opens[i]) : started(opens[i]);
        }
        // The channel page is started with "1001" as its data, and the opened page must then show
        // the channel player01 created.
        assertEquals("1001", myChannels.getSerializableExtra(ContentActivity.DATA));

        ContentActivity page = open(ContentActivity.class, myChannels);
        runUntil("the channel player01 created", () -> shows(page, "截图大赛"));
    }

    @Test
    public void loggedOutThePersonalEntriesAskForALogin() {
        MainActivity main = myTab();
        assertTrue(shows(main, "点击头像登录~"));
        ListView rows = (ListView) main.findViewById(R.id.listview_second);
        // As a guest, rows 3 and 4 (skins and downloads) still open their screens. Every other row
        // leads to LoginActivity.
        Class<?>[] opens = {LoginActivity.class, LoginActivity.class, LoginActivity.class, ContentActivity.class,
                DownloadActivity.class, LoginActivity.class};
        for (int i = 0; i < opens.length; i++) {
            clickRow(rows, i);
            started(opens[i]);
        }
        // The check-in, level-task, rice-ball and account entries each demand a login too, and
        // each click is checked for a started LoginActivity.
        for (int id : new int[]{R.id.text_sign, R.id.text_level_task, R.id.text_rice, R.id.text_account_manage}) {
            main.findViewById(id).performClick();
            started(LoginActivity.class);
        }
        main.findViewById(R.id.text_point_store).performClick(); // the mall is open to guests
        CreditActivity mall = open(CreditActivity.class, started(CreditActivity.class));
        runUntil("the mall page", () -> shadowOf((WebView) mall.findViewById(R.id.webview)).getLastLoadedUrl() != null);
    }

    @Test
    public void checkingInMarksTodayAndStartsTheStreak() {
        loginNewUser();
        MainActivity main = myTab();
        main.findViewById(R.id.text_sign).performClick();
        ContentActivity page = open(ContentActivity.class, startedPage(FragmentUserCheck.class));
        TextView days = (TextView) page.findViewById(R.id.check_days);
        View checkin = page.findViewById(R.id.checkin);
        // A new user starts with a streak of 0天, and the calendar shows a +10 reward for checking
        // in.
        runUntil("the calendar", () -> "0天".equals(days.getText().toString()) && shows(page, "积分+10"));
        assertFalse(checkin.isSelected());

        checkin.performClick();
        runUntil("the streak", () -> "1天".equals(days.getText().toString()));
        assertTrue(checkin.isSelected());
        // After checking in, the button loses its click listener, so the same day cannot be
        // checked twice.
        assertFalse("a second check-in must not be offered", checkin.hasOnClickListeners());
    }

    @Test
    public void riceBallsShowTheirHistoryAndTheMallRefreshesThem() {
        loginNewUser();
        ok(call(a -> TaskData.doCustomTask(1, "custom_bind_linglong_lock", a))); // credits earned elsewhere
        MainActivity main = myTab();
        TextView rice = (TextView) main.findViewById(R.id.text_rice);
        // The credits label ends with the balance, here 20 from the custom task.
        runUntil("the credits", () -> rice.getText().toString().endsWith(" 20"));
        assertTrue(shows(main, "lv1"));

        rice.performClick();
        ContentActivity page = open(ContentActivity.class, startedPage(FragmentRiceBall.class));
        assertTrue(shows(page, "20"));
        ListView rows = (ListView) page.findViewById(R.id.listview);
        // Row 2 of the rice-ball page opens the task history, where the total experience shown is
        // 50.
        clickRow(rows, 2);
        TaskHistoryActivity history = open(TaskHistoryActivity.class, started(TaskHistoryActivity.class));
        runUntil("the history", () -> shows(history, "绑定密保"));
        assertEquals("50", ((TextView) history.findViewById(R.id.total_exp)).getText().toString());

        // credits earned meanwhile: the mall's answer brings them to the My tab and the rice-ball page
        ok(call(a -> SNSData.userCheckIn(2, a)));
        clickRow(rows, 0);
        CreditActivity mall = open(CreditActivity.class, started(CreditActivity.class));
        WebView web = (WebView) mall.findViewById(R.id.webview);
        runUntil("the mall page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://community.example/mall/"));
        // The My tab label created before the mall opened is read again, proving the mall's answer
        // updated it in place.
        assertTrue(rice.getText().toString().endsWith(" 22"));
        assertTrue(shows(page, "22"));
    }

    /** 我的 → 等级任务, as a new user. */
    private static MyTaskActivity tasksOfANewUser() {
        loginNewUser();
        myTab().findViewById(R.id.text_level_task).performClick();
        return open(MyTaskActivity.class, started(MyTaskActivity.class));
    }

    @Test
    public void aTaskShowsItsRewardAndLeadsToWhereItIsDone() {
        MyTaskActivity tasks = tasksOfANewUser();
        runUntil("the tasks", () -> shows(tasks, "每日发帖") && shows(tasks, "绑定密保"));

        ExpandableListView daily = (ExpandableListView) tasks.findViewById(R.id.group_expandable_listview);
        // Expanding the first daily group shows the task's detail and its go_finish button.
        daily.expandGroup(0);
        runUntil("the task detail", () -> shows(tasks, "在任意标签下发表1条动态"));
        tasks.findViewById(R.id.go_finish).performClick();
        Intent community = started(MainActivity.class);
        // The default of -1 makes a missing tab extra fail the comparison, rather than match by
        // chance.
        assertEquals(MainActivity.TAB_COMMUNITY, community.getIntExtra(MainActivity.KEY_TAB_ID, -1));
    }

    /** The limited-time task is taken, its page shared by SMS submits it, and 我的任务 lists it. */
    @Test
    public void aLimitedTimeTaskIsTakenSharedAndListedAsMine() {
        MyTaskActivity tasks = tasksOfANewUser();
        View tabs = tasks.findViewById(R.id.task_rg);
        // Tabs are chosen by their text inside the radio group, and the page for each tab is then
        // read from its own fragment.
        click(tabs, "限时任务");
        View timed = fragment(tasks, FragmentSNSTaskTime.class).getView();
        runUntil("the limited-time task", () -> texts(timed).containsAll(Arrays.asList("分享新服活动页", "+10", "+1", "26人参与", "未分享")));
        click(timed, "分享新服活动页");
        clickInDialog("领取");
        // Taking the task closes the dialog, and the closed dialog is the sign that the server
        // accepted it.
        runUntil("the task taken", () -> !ShadowDialog.getLatestDialog().isShowing());

        WebViewActivity page = open(WebViewActivity.class, started(WebViewActivity.class));
        String source = "http://tasks.example/zt/spread_task/html/task.html?tid=6";
        assertEquals(source, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.findViewById(R.id.top_right_text).performClick();
        click(popup(), "短信");
        // The SMS intent must carry the task page's address in its body, so the shared text leads
        // back to the task.
        assertTrue(started().getStringExtra("sms_body").contains(source));
        runUntil("the task shared", () -> texts(timed).contains("已分享"));

        click(tabs, "我的任务");
        View mine = fragment(tasks, FragmentSNSTaskMy.class).getView();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The release time is given in epoch seconds and multiplied by 1000L. The long literal
        // matters, because 1765000000 * 1000 in int arithmetic would overflow before reaching
        // Date.
        runUntil("my task", () -> texts(mine).containsAll(Arrays.asList("分享新服活动页", day.format(new Date()) + "领取",
                day.format(new Date(1765000000 * 1000L)) + "发布", "分享1")));
    }

    @Test
    public void pickingASkinSavesItAndRelaunchesTheApp() {
        MainActivity main = myTab();
        // Row 3 of the list is the skin page, as in the first test's row order.
        clickRow((ListView) main.findViewById(R.id.listview_second), 3);
        ContentActivity page = open(ContentActivity.class, startedPage(FragmentSkin.class));
        runUntil("the bundled skin", () -> shows(page, "新春"));

        GridView grid = (GridView) page.findViewById(R.id.skin_grid);
        // The second cell is the first skin that can be picked. The first cell is the default
        // skin.
        grid.getChildAt(1).performClick();
        clickInDialog("继续");

        // The picked skin is saved as "3" before the app restarts, so the relaunch finds it.
        assertEquals("3", SkinEngine.getSkinPath());
        Intent relaunch = started(WelcomeActivity.class);
        assertEquals("com.telratec.m.relauncher", relaunch.getAction());
        // The relaunch starts WelcomeActivity with the relauncher action and ends the current
        // process. Robolectric's process shadow records that ending.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aSavedSkinWhoseFilesAreGoneFallsBackToTheDefault() {
        // A saved skin "9" is set up without any skin files behind it.
        SkinEngine.saveSkinPath("9");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
                .putExtra(ContentActivity.TARGET, FragmentSkin.class).putExtra(ContentActivity.DATA, "我的皮肤");
        ContentActivity page = open(ContentActivity.class, intent);
        runUntil("the skins", () -> shows(page, "默认"));
        // Once the skin page finds no files for the saved skin, it clears the saved path.
        assertEquals("", SkinEngine.getSkinPath());
        View byDefault = ((GridView) page.findViewById(R.id.skin_grid)).getChildAt(0);
        assertEquals(View.VISIBLE, byDefault.findViewById(R.id.tag).getVisibility());
        // The default cell shows the in-use tag and has no click listener, so it cannot be picked
        // again.
        assertFalse(byDefault.hasOnClickListeners());
    }
}
