/*
 * Opens the shake lottery screen with an intent that carries the page target and a VideoInfo
 * parsed from JSON, with a fake accelerometer registered before each test. The signed-in test
 * waits for the open state text and for the screen's sensor listener, then feeds two readings
 * about 100 ms apart. It checks that the draw result is shown and that the listener is gone after
 * that one draw. The signed-out test checks that opening asks for a login first and that
 * cancelling the login finishes the screen.
 */
package com.telratec.m.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telratec.m.R;
import com.telratec.m.model.VideoInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The shake-to-win lottery, as the widget's banner opens it. */
public class ShakeJobTest extends ScreenTest {

    private ShadowSensorManager sensors;

    @Before
    public void anAccelerometer() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(sm);
        // Without this sensor the shadow manager would have no accelerometer, and no listener
        // could be registered for sendSensorEventToListeners to reach.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    private static ShakeActivity open() {
        // The title in this JSON is asserted later among the screen's texts.
        VideoInfo info = new Gson().fromJson("{\"aid\":\"5201\",\"title\":\"摇一摇赢好礼\",\"urlType\":3}", VideoInfo.class);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ShakeActivity.class)
                .putExtra(ShakeActivity.KEY_TARGET, ShakeActivity.Page.ACTIVITY).putExtra(ShakeActivity.KEY_INFO, info);
        return Robolectric.buildActivity(ShakeActivity.class, i).setup().get();
    }

    @Test
    public void aShakeEntersTheLotteryAndTheDrawIsShown() throws Exception {
        // Signed in first; the second test shows that a signed-out open goes to the login instead.
        loginNewUser();
        ShakeActivity shake = open();
        TextView state = shake.findViewById(R.id.shake_description);
        assertTrue(texts(shake).contains("摇一摇赢好礼"));
        runUntil("the open lottery", () -> "可以摇奖啦！手别停大力摇~".equals(state.getText().toString()));
        // Readings are sent only once a listener exists; events sent before that reach nobody.
        runUntil("the sensor on", () -> !sensors.getListeners().isEmpty());

        // The first reading is (0, 0, 0) and the second (100, 100, 100), so each axis jumps by 100
        // between two readings about 100 ms apart.
        for (float v : new float[]{0, 100}) { // a hard shake: a big change within some 150 ms
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{v, v, v}).build());
            idle();
            idle();
            idle();
            // A real sleep, so the gap between the two readings is measured in wall-clock time and
            // not in looper time.
            Thread.sleep(100);
        }
        runUntil("the draw", () -> state.getText().toString().startsWith("活动结束"));
        assertTrue("one shake, one draw: the sensor stays off", sensors.getListeners().isEmpty());
    }

    /** Signed out, the lottery asks for the login first; a login given up closes it. */
    @Test
    public void signedOutTheLotteryAsksForLoginAndClosesWhenItIsGivenUp() {
        ShakeActivity shake = open();
        // On open, the screen starts the login for a result instead of showing the lottery.
        ShadowActivity.IntentForResult login = shadowOf(shake).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(ShakeActivity.REQUEST_LOGIN, login.requestCode);
        // A cancelled result with no data is fed back under the login's own request code.
        shadowOf(shake).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(shake.isFinishing());
    }
}
