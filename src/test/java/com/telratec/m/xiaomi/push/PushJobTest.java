/*
 * Simulates the push SDK handing a tapped notification to the app's receiver as a broadcast, then
 * follows the intents that get started. When the static flag MainActivity.isActive is false, a tap
 * launches WelcomeActivity. When it is true, the tap opens the tab or the shake screen directly.
 * The tests set the flag themselves and leave it false. The test registers itself on EventBus to
 * catch the EventNotification sent once the message is marked read.
 */
package com.telratec.m.xiaomi.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.telratec.m.activity.MainActivity;
import com.telratec.m.activity.ScreenTest;
import com.telratec.m.activity.ShakeActivity;
import com.telratec.m.activity.WebViewActivity;
import com.telratec.m.activity.WelcomeActivity;
import com.telratec.m.app.MApplication;
import com.telratec.m.event.EventNotification;
import com.telratec.m.model.VideoInfo;
import com.telratec.m.utils.GlobalData;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import de.greenrobot.event.EventBus;

/** A tapped push notification opens the app at the page it names and marks the message read. */
public class PushJobTest extends ScreenTest {

    /**
     * EventBus writes this field on the thread that posts the event, while runUntil polls it, so
     * volatile makes the write visible to the polling loop.
     */
    private volatile EventNotification read;

    /**
     * EventBus finds this handler by its public onEvent name and its parameter type, so renaming
     * it would silently stop delivery.
     */
    public void onEvent(EventNotification e) {
        read = e;
    }

    @Before
    public void pushHandlerOfThisApplication() throws Exception {
        // The test first checks that the app created a handler, then replaces the static field
        // "handler" with one bound to this test's application.
        assertNotNull(MApplication.getHandler());
        // MApplication keeps one push handler for the process; each test's application gets its own
        setStatic(MApplication.class, "handler", new PushHandler(GlobalData.application));
    }

    /** The push service hands the tapped notification to the app's receiver. */
    private static Intent tapped(String content) {
        // setPackage limits the broadcast to this app's receivers, and the content string is the
        // only part that varies between tests.
        GlobalData.application.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(GlobalData.application.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_NOTIFICATION_CLICKED)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage(content, "2002", null, "推送", "", 0)));
        // Idling the main looper runs the receiver, so the activity it starts can be read straight
        // away.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(GlobalData.application).getNextStartedActivity();
    }

    @Test
    public void aTappedPushStartsTheAppAtItsPageAndIsMarkedRead() {
        login("player03", "pass0000");
        MainActivity.isActive = false;
        EventBus.getDefault().register(this);
        // urlType 1 with a url leads, through the splash and main screens, to a web page at that
        // url.
        Intent launch = tapped("{\"messageId\":\"m1\",\"urlType\":1,\"url\":\"http://portal.example/news/5001\",\"title\":\"公测\"}");
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        // The read mark arrives later, so the test waits for it before unregistering.
        runUntil("the message marked read", () -> read != null);
        EventBus.getDefault().unregister(this);
        assertEquals(EventNotification.UPDATE_MESSAGE_COUNT, read.id);

        shadowOf(GlobalData.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // The splash starts the main screen some time later, so the test polls for it.
        runUntil("the splash", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent main = shadowOf(splash).getNextStartedActivity();
        // The main screen is built from the intent the splash sent, which must carry the message
        // on so that main opens the page.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertNotNull("the push opened no page", page);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://portal.example/news/5001", page.getStringExtra(WebViewActivity.ACTIVITY_URL));
    }

    @Test
    public void anUnreadablePushOpensTheAppAndARunningAppOpensTheTabOrTheShakeLottery() {
        MainActivity.isActive = false;
        Intent launch = tapped("not json");
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        // Content that cannot be read still opens the app, just without a message bundle.
        assertNull(launch.getBundleExtra("message_info"));

        MainActivity.isActive = true;
        // When the app is running, tabType "1_2" splits into tab 1 and sub-tab 2, and no message
        // bundle is attached.
        Intent tab = tapped("{\"urlType\":7,\"tabType\":\"1_2\"}");
        assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals(1, tab.getIntExtra(MainActivity.KEY_TAB_ID, -1));
        assertEquals(2, tab.getIntExtra(MainActivity.KEY_SUB_TAB_ID, -1));
        assertFalse(tab.hasExtra("message_info"));
        // urlType 3 opens ShakeActivity with the title passed inside a VideoInfo.
        Intent shake = tapped("{\"urlType\":3,\"title\":\"摇一摇赢好礼\"}");
        assertEquals(ShakeActivity.class.getName(), shake.getComponent().getClassName());
        assertEquals("摇一摇赢好礼", ((VideoInfo) shake.getSerializableExtra(ShakeActivity.KEY_INFO)).getTitle());
        // The static flag is set back to false so later tests start from the not-running path.
        MainActivity.isActive = false;
    }
}
