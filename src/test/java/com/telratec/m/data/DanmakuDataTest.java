/*
 * Checks that a danmaku sent through DanmakuData is both stored for its video and pushed over
 * VideoWebSocketThread's live feed. The feed delivers to a Handler on the main looper, and
 * messages with what == 2 carry a DanmakuInfo. The test therefore has to keep idling that looper
 * while it waits. A blank danmaku is refused with the server's message.
 */
package com.telratec.m.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telratec.m.business.VideoWebSocketThread;
import com.telratec.m.model.DanmakuInfo;
import com.telratec.m.model.DanmakuList;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DanmakuDataTest extends StandInTest {

    @Test
    public void aSentDanmakuIsListedAndReachesTheLiveFeed() throws Exception {
        login("player01", "pass1234");
        // A new resource name on each run keeps older danmaku out of the list, so exactly one
        // entry is expected.
        String res = "video-" + System.nanoTime();
        final List<DanmakuInfo> live = new ArrayList<DanmakuInfo>();
        VideoWebSocketThread feed = new VideoWebSocketThread(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2) {
                    live.add((DanmakuInfo) msg.obj);
                }
            }
        }, res);
        feed.start();
        Thread.sleep(1500); // the socket opens on its own thread

        ok(call(a -> DanmakuData.createDanmaku(1, "前方高能", res, 12.5f, a)));
        DanmakuList list = ok(call(a -> DanmakuData.getDanmakuList(2, res, 50, -1, a)));
        assertEquals(1, list.data.size());
        assertEquals("前方高能", list.data.get(0).content);
        assertEquals(12.5f, list.data.get(0).t, 0.001f);
        // The uid is the one the server gives player01, the account signed in above.
        assertEquals("1001", list.data.get(0).uid);

        // Up to 200 rounds of 10 ms, about two seconds, for the pushed danmaku to be handled on
        // the main looper.
        for (int i = 0; i < 200 && live.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The socket is closed before the asserts, so a failed check does not leave its thread
        // running.
        feed.close();
        assertTrue("the live websocket got nothing", !live.isEmpty());
        assertEquals("前方高能", live.get(0).content);
    }

    @Test
    public void anEmptyDanmakuIsRefused() {
        login("player01", "pass1234");
        assertEquals("弹幕内容不能为空", error(call(a -> DanmakuData.createDanmaku(1, " ", "v", 1f, a))).getMessage());
    }
}
