package com.telratec.m.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.telratec.m.activity.ContentActivity;
import com.telratec.m.activity.ScreenTest;
import com.telratec.m.dao.ChatChannelDBHelper;
import com.telratec.m.dao.ChatMsgDBHelper;
import com.telratec.m.dao.DownloadFileDBHelper;
import com.telratec.m.dao.DraftDataDBHelper;
import com.telratec.m.event.EventNewMessage;
import com.telratec.m.utils.GlobalData;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/** Screens opened with the intent their caller built, and the screens they start in turn. */
public abstract class ScreenJobTest extends ScreenTest {

    /** As in a new process: no unread state and no database helper kept from an earlier test. */
    @Before
    public void freshProcessState() throws Exception {
        GlobalData.mEventNewMessage = new EventNewMessage();
        for (Class<?> c : new Class<?>[]{DraftDataDBHelper.class, DownloadFileDBHelper.class, ChatMsgDBHelper.class,
                ChatChannelDBHelper.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity the screen started last; it must be of the expected class. */
    static Intent started(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The ContentActivity page the screen started last: its fragment class, and the intent to open it. */
    static Intent startedPage(Activity from, Class<?> page) {
        Intent next = started(from, ContentActivity.class);
        assertEquals(page, next.getSerializableExtra(ContentActivity.TARGET));
        return next;
    }

    /** Taps row i of a list. */
    static void clickRow(AdapterView<?> list, int i) {
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        list.performItemClick(row, i, list.getItemIdAtPosition(i));
    }

    static boolean shows(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text) != null;
    }
}
