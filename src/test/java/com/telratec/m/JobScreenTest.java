package com.telratec.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telratec.m.activity.ContentActivity;
import com.telratec.m.activity.ScreenTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the job tests find on the screens besides ScreenTest's clicks: pages, started screens, list rows, texts. */
public abstract class JobScreenTest extends ScreenTest {

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The page of that class in a fragment host (or inside one of its pages), once its view is there. */
    protected static <T extends Fragment> T fragment(FragmentActivity host, Class<T> page) {
        List<T> found = new ArrayList<>();
        runUntil(page.getSimpleName(), () -> find(host.getSupportFragmentManager().getFragments(), page, found));
        return found.get(0);
    }

    private static <T extends Fragment> boolean find(List<Fragment> in, Class<T> page, List<T> found) {
        for (Fragment f : in) {
            if (page.isInstance(f) && f.getView() != null) {
                found.add(page.cast(f));
                return true;
            }
            if (f.getHost() != null && find(f.getChildFragmentManager().getFragments(), page, found)) {
                return true;
            }
        }
        return false;
    }

    /** ContentActivity showing that page, as ContentActivity.Launcher opens it with its data. */
    protected static ContentActivity page(Class<? extends Fragment> target, Serializable data) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
                .putExtra(ContentActivity.TARGET, target).putExtra(ContentActivity.DATA, data);
        return Robolectric.buildActivity(ContentActivity.class, i).setup().get();
    }

    /** The next activity the app started, which must be of that class. */
    protected static Intent started(Class<? extends Activity> screen) {
        Intent next = started();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    protected static Intent started() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        return next;
    }

    /** Clicks the row of a list that shows the text. */
    protected static void clickRow(View list, String text) {
        AdapterView<?> l = (AdapterView<?>) list;
        for (int i = 0; i < l.getChildCount(); i++) {
            View row = l.getChildAt(i);
            if (texts(row).contains(text)) {
                int pos = l.getFirstVisiblePosition() + i;
                l.performItemClick(row, pos, l.getItemIdAtPosition(pos));
                return;
            }
        }
        fail("no row shows " + text + " in " + texts(list));
    }

    /** The texts of the visible text views. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view != null && view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out;
    }

    protected static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }
}
