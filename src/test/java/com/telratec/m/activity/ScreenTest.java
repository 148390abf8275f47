package com.telratec.m.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telratec.m.R;
import com.telratec.m.app.MApplication;
import com.telratec.m.dao.CacheDBHelper;
import com.telratec.m.dao.ChatChannelDBHelper;
import com.telratec.m.dao.ChatMsgDBHelper;
import com.telratec.m.dao.DownloadFileDBHelper;
import com.telratec.m.dao.DraftDataDBHelper;
import com.telratec.m.data.StandInTest;
import com.telratec.m.event.EventNewMessage;
import com.telratec.m.game.DownloadManager;
import com.telratec.m.utils.GlobalData;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the screens against the stand-in as a user would: clicks, then the main looper runs with its clock
 * while Volley's threads answer. The app's own MApplication runs, as on a device (database, push handler).
 * The helpers every job test uses: opening screens and pages, finding what they show, clicking, waiting.
 */
@Config(application = MApplication.class)
public abstract class ScreenTest extends StandInTest {

    @Before
    public void appInFront() {
        // ToastUtil shows most of its toasts only while one of the app's screens is the top task
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The top task's activity only has to belong to the app; LoginActivity serves for every
        // test.
        task.topActivity = new ComponentName(GlobalData.application, LoginActivity.class);
        ActivityManager am = (ActivityManager) GlobalData.application.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /**
     * As in a new process: Robolectric keeps static state from test to test while each gets a new application
     * and new files, so the process's unread state and the singletons that hold a database or the first
     * context start again.
     */
    @Before
    public void asInANewProcess() throws Exception {
        // Static state survives between tests, so the unread state is replaced rather than carried
        // over.
        GlobalData.mEventNewMessage = new EventNewMessage();
        for (Class<?> c : new Class<?>[]{DraftDataDBHelper.class, DownloadFileDBHelper.class, ChatMsgDBHelper.class,
                ChatChannelDBHelper.class, CacheDBHelper.class, DownloadManager.class}) {
            // Each class must declare a static field named "instance", or this throws. Clearing it
            // makes the next use build one on this test's application and database.
            setStatic(c, "instance", null);
        }
    }

    /** Sets a static field of the app's; returns what it held. */
    protected static Object setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        Object old = f.get(null);
        f.set(null, value);
        return old;
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Types the passport and password into the login screen and taps its button. */
    protected static void submitLogin(LoginActivity login, String account, String password) {
        type(login, R.id.login_passport_id, account);
        type(login, R.id.login_password_id, password);
        login.findViewById(R.id.login_button_id).performClick();
    }

    /** Runs the main looper until the condition holds. */
    protected static void runUntil(String what, BooleanSupplier done) {
        // The 20-second limit is wall-clock time, not looper time. Every round still advances the
        // looper by 50 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting: " + what, System.currentTimeMillis() < end);
            idle();
        }
    }

    /** Lets the main looper and its clock run 50 ms while the network threads answer. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            // The real sleep lets Volley's threads deliver. An interrupt fails the test.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the last toast (ToastUtil's toasts carry their own view). */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        // ToastUtil's own view shows its text in R.id.text. Otherwise the toast's plain text is
        // read.
        TextView text = t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.text);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Whether the dialog on top is showing this text. */
    protected static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is looked at; an older dialog still showing under it is not.
        return d != null && d.isShowing() && find(d.getWindow().getDecorView(), text) != null;
    }

    /** Clicks the view showing this text in the dialog on top. */
    protected static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        assertTrue("dialog closed", dialog.isShowing());
        click(dialog.getWindow().getDecorView(), text);
    }

    /** The content of the popup window shown last. */
    protected static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p == null ? null : p.getContentView();
    }

    /** Clicks the text as a finger would: the view that takes the click is the text or one around it. */
    protected static void click(View root, String text) {
        // Runs pending layout and posted work first, so the text is on screen.
        shadowOf(Looper.getMainLooper()).idle();
        View view = find(root, text);
        assertNotNull("no \"" + text + "\" on the screen", view);
        // Climbs to the nearest view with a click listener. If none has one, the root gets a click
        // that does nothing.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    protected static View find(View view, String text) {
        // Views that are not VISIBLE are skipped with all their children, so hidden text is never
        // matched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals also matches styled text, not only plain strings.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** ContentActivity showing that page, as ContentActivity.Launcher opens it with its data. */
    protected static ContentActivity page(Class<? extends Fragment> target, Serializable data) {
        return open(ContentActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
                .putExtra(ContentActivity.TARGET, target).putExtra(ContentActivity.DATA, data));
    }

    /** The page of that class in a fragment host (or inside one of its pages), once its view is there. */
    protected static <T extends Fragment> T fragment(FragmentActivity host, Class<T> page) {
        List<T> found = new ArrayList<>();
        // A fragment counts only once its view exists; until then runUntil keeps waiting.
        runUntil(page.getSimpleName(), () -> find(host.getSupportFragmentManager().getFragments(), page, found));
        return found.get(0);
    }

    private static <T extends Fragment> boolean find(List<Fragment> in, Class<T> page, List<T> found) {
        for (Fragment f : in) {
            if (page.isInstance(f) && f.getView() != null) {
                found.add(page.cast(f));
                return true;
            }
            // Only attached fragments are searched for children, as a fragment without a host has
            // no child manager to ask.
            if (f.getHost() != null && find(f.getChildFragmentManager().getFragments(), page, found)) {
                return true;
            }
        }
        return false;
    }

    /** The next activity the app started, which must be of that class. */
    protected static Intent started(Class<?> screen) {
        Intent next = started();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    protected static Intent started() {
        // Each call takes the next started activity off the queue, so two calls return two
        // different starts.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        return next;
    }

    /** The ContentActivity page the app started last: its fragment class, and the intent to open it. */
    protected static Intent startedPage(Class<?> page) {
        Intent next = started(ContentActivity.class);
        assertEquals(page, next.getSerializableExtra(ContentActivity.TARGET));
        return next;
    }

    /** Taps the row of a list that shows the text. */
    protected static void clickRow(View list, String text) {
        View v = find(list, text);
        if (v == null) {
            fail("no row shows " + text + " in " + texts(list));
        }
        // Climbs to the list's direct child, the view whose position the list can give.
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        AdapterView<?> l = (AdapterView<?>) list;
        int pos = l.getPositionForView(v);
        l.performItemClick(v, pos, l.getItemIdAtPosition(pos));
    }

    /** Taps row i of a list, once it is laid out. */
    protected static void clickRow(AdapterView<?> list, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        // Child indexes start at the first visible row, while i is the adapter position. With rows
        // 3 to 8 shown, i = 5 is child 2.
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        list.performItemClick(row, i, list.getItemIdAtPosition(i));
    }

    /** The texts of the visible text views. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view != null && view.getVisibility() == View.VISIBLE) {
            // Empty texts are left out.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    protected static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    protected static boolean shows(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text) != null;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }
}
