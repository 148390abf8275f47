/*
 * Drives a full cold start under Robolectric with native graphics. The launcher activity is looked
 * up from the package's launch intent rather than named, and any runtime permission it asks for is
 * granted and answered. The main looper is then advanced in small steps until the splash starts
 * its next activity, which is built from that captured intent and given time to load. The decor
 * view is then walked for visible text, the four tab labels are checked, and the screen is drawn
 * into a PNG.
 */
package com.telratec.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telratec.m.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/**
 * The start, as README.md runs it: the backend stand-in, MApplication from the manifest, the launcher activity,
 * the storage permission granted when asked, the splash through to MainActivity; prints the texts on the screen
 * and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @BeforeClass
    public static void startStandIn() {
        StandIn.start();
    }

    @Test
    public void theLauncherRunsTheSplashToMainActivityWithItsFourTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher's class name comes from the manifest's launch intent, so this test follows
        // whatever the manifest declares.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity welcome = Robolectric.buildActivity(launcher, launch).setup().get();

        ShadowActivity.PermissionsRequest asked = shadowOf(welcome).getLastRequestedPermission();
        // If the splash asked for nothing, nothing is granted and the splash goes on by itself.
        if (asked != null) {
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            int[] granted = new int[asked.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // Besides granting in the shadow application, the test calls the activity's result
            // callback itself with every permission granted.
            welcome.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }

        Intent next = null;
        // Up to 300 rounds of 100 ms, about 30 s of simulated time, for the splash to start an
        // activity.
        for (int i = 0; i < 300 && next == null; i++) {
            run(100);
            next = shadowOf(welcome).getNextStartedActivity();
        }
        assertNotNull("the splash started nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // 30 rounds, about 3 s of simulated time, for MainActivity to load its tabs.
        for (int i = 0; i < 30; i++) {
            run(100);
        }
        View root = main.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        System.out.println("MainActivity shows: " + texts);
        for (String tab : new String[]{"游戏", "发现", "社区", "我的"}) {
            assertTrue(tab + " tab missing", texts.contains(tab));
        }
        assertTrue(MainActivity.isActive);
        save(root, new File("target/start.png"));
    }

    /** Lets the main looper and the clock run, while the network threads answer. */
    private static void run(long millis) throws InterruptedException {
        // idleFor moves the looper's clock forward and runs what falls due; the short real sleep
        // lets background threads post their answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(10);
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view's whole subtree is skipped, so only texts a user could see are collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void save(View root, File file) throws Exception {
        // The root must already be laid out, because a bitmap cannot have zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist for the file to be opened.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
