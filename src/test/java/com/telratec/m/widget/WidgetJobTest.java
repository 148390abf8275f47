/*
 * Places the home-screen widget through Robolectric's ShadowAppWidgetManager and checks that its
 * provider started UpdateTimeService. It then runs that service and reads the widget's inflated
 * view for the digits, the account name and the screens its taps open. The Launcher shadow
 * forwards updates sent for the whole provider to each placed widget, so the service's drawing
 * shows up in getViewFor. The service is destroyed after every test that started one.
 */
package com.telratec.m.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.prirelix.token.app.YooETokenManager;
import com.telratec.m.R;
import com.telratec.m.TokenJobTest;
import com.telratec.m.activity.CodeScanerActivity;
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.activity.ShakeActivity;
import com.telratec.m.service.UpdateTimeService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget, drawn by UpdateTimeService: the code, the account, the QR shortcut and the banner. */
@Config(shadows = WidgetJobTest.Launcher.class)
public class WidgetJobTest extends TokenJobTest {

    /** The launcher's part that Robolectric lacks: an update sent for a provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // getAppWidgetIds lists the widgets that createWidget placed for this provider, and
            // the per-id update is what redraws their views.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<UpdateTimeService> service;

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void aPlacedWidgetShowsTheCodeTheAccountAndTheBanner() {
        login("player01", "pass1234");
        // Login and a key come first, so the service's first draw already has a code and a name.
        YooETokenManager token = activateToken();
        View widget = place();
        String code = "";
        for (int id : new int[]{R.id.code_1, R.id.code_2, R.id.code_3, R.id.code_4, R.id.code_5, R.id.code_6}) {
            code += text(widget, id);
        }
        assertEquals(token.getCurrentOTP(), code);
        assertEquals("player01", text(widget, R.id.user));

        // The banner text arrives later than the first draw, so the test polls for it.
        runUntil("the banner", () -> "活动：社区截图大赛".equals(text(widget, R.id.activity_text)));
        // Tapping the floor opens ShakeActivity aimed at its ACTIVITY page.
        assertEquals(ShakeActivity.Page.ACTIVITY, opens(widget, R.id.floor, ShakeActivity.class).getSerializableExtra(ShakeActivity.KEY_TARGET));
        assertEquals("jx3", opens(widget, R.id.qr, CodeScanerActivity.class).getStringExtra("game_type"));
    }

    @Test
    public void signedOutTheQrShortcutAsksToSignIn() {
        View widget = place();
        // With no one signed in, the QR shortcut leads to login and marks that the request came
        // from the widget.
        assertEquals("widget", opens(widget, R.id.qr, LoginActivity.class).getStringExtra("from"));
        assertEquals("-", text(widget, R.id.code_1)); // no key yet: the digits keep their place-holders
    }

    /** Places the widget as a launcher does; its provider starts the service that draws it. */
    private View place() {
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget makes the provider start the service, and the intent it started is
        // taken next so its target can be checked.
        int id = manager.createWidget(WidgetProvider.class, R.layout.widget_main);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateTimeService.class.getName(), started.getComponent().getClassName());
        // The service is created and given its first start command with flags 0 and start id 1,
        // which makes it draw the widget.
        service = Robolectric.buildService(UpdateTimeService.class, started).create().startCommand(0, 1);
        // The view returned reflects the last update the service sent through the Launcher shadow.
        return manager.getViewFor(id);
    }

    private static Intent opens(View widget, int id, Class<? extends Activity> screen) {
        widget.findViewById(id).performClick();
        // The click starts an activity, and the intent for the given screen class is fetched with
        // the started helper.
        return started(screen);
    }
}
