/*
 * Robolectric tests cover the AR treasure map hosted in ContentActivity, together with the list of
 * awards won. at() feeds simulated GPS fixes through the shadow LocationManager, and FragmentMap
 * turns them into nearby treasures in markerList. Standing at a treasure starts the camera
 * activity with that treasure's data, and a catch there marks the matching entry of awardList won
 * and adds it to the award list. The second test calls the permission callback directly, first
 * with a denial and then with a grant, and checks what the map shows each time.
 */
package com.telratec.m.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.activity.ScreenTest;
import com.telratec.m.model.ModelARData;
import com.wikitude.samples.utils.SampleCamActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The AR treasure hunt on the map, and my awards. */
public class TreasureHuntJobTest extends ScreenTest {

    /** A fix a second after the last one (the client asks for one a second). */
    private static void at(double lat, double lng) {
        // Advancing the main looper by 1100 ms first puts more than a second between fixes, so
        // each new fix is not taken as a repeat within the same second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // Both the wall-clock time and the elapsed-realtime stamp are set. A fix with only one of
        // them might be rejected as stale or incomplete.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
    }

    @Test
    public void walkingToATreasureOpensTheCameraAndTheWinIsAmongMyAwards() {
        loginNewUser();
        // The permission is granted before the page opens, so the map asks for fixes at once
        // instead of waiting on the permission callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ContentActivity host = page(FragmentMap.class, null); // the game tab's "ar" button
        FragmentMap map = fragment(host, FragmentMap.class);
        at(30.0, 120.0);
        // Two markers around 30.0, 120.0 are the treasures that the server reports near the first
        // fix.
        runUntil("the treasures nearby", () -> map.markerList.size() == 2);

        // Moving about 0.001 in latitude and 0.002 in longitude puts the user on the first
        // treasure, which starts the camera.
        at(30.001, 120.002); // where the first one lies
        runUntil("the AR camera", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent camera = started(SampleCamActivity.class);
        ModelARData found = (ModelARData) camera.getSerializableExtra(SampleCamActivity.DATA);
        // The camera intent carries the found treasure's data, and its NPC index 1 identifies the
        // first treasure.
        assertEquals(1, found.npc_info.index);

        // the catch on the camera screen: the draw for the treasure, handed back to the map
        SampleCamActivity cam = open(SampleCamActivity.class, camera);
        click(cam.getWindow().getDecorView(), "宝藏 1");
        // Clicking the treasure's label makes the draw, and the camera screen then finishes on its
        // own.
        runUntil("the catch", cam::isFinishing);
        // The first award entry on the map moves to status 1, which marks it won.
        runUntil("the treasure won on the map", () -> map.awardList.get(0).status == 1);

        host.findViewById(R.id.my_award).performClick();
        View awards = fragment(host, FragmentARMyAward.class).getView().findViewById(R.id.pull_refresh_listview);
        // Either award name is accepted, because the test does not control which prize the draw
        // gives.
        runUntil("the award won", () -> texts(awards).contains("限定头像框") || texts(awards).contains("坐骑礼包"));
    }

    /** Without the location the map stays shut and says why; once allowed it opens. */
    @Test
    public void theMapWaitsForTheLocationPermission() {
        FragmentMap map = fragment(page(FragmentMap.class, null), FragmentMap.class);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Request code 100 with a denial must show a toast, add no markers and leave the map
        // unshown.
        map.onRequestPermissionsResult(100, location, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("定位权限未开启", toast());
        assertTrue(map.markerList.isEmpty());
        assertFalse(texts(map.getView()).contains("地图"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        // The same callback with a grant now shows the map without the page being reopened.
        map.onRequestPermissionsResult(100, location, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(texts(map.getView()).contains("地图"));
    }
}
