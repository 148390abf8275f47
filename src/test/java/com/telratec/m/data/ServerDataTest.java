/*
 * Signs in a new user and walks the server choice through ServerData. It lists the zones, lists
 * the servers of the first zone, saves a chosen server and reads it back, then turns the server
 * notice off and reads that back. An unknown server name is refused with the server's message.
 */
package com.telratec.m.data;

import static org.junit.Assert.assertEquals;

import com.telratec.m.model.ServerInfoList;
import com.telratec.m.model.ServerNoticeStatus;
import com.telratec.m.model.UserServerInfo;
import com.telratec.m.model.ZoneInfoList;

import org.junit.Test;

public class ServerDataTest extends StandInTest {

    @Test
    public void zonesServersAndTheChosenServer() {
        // A new user starts with no chosen server and no notice setting, so the values read back
        // can only come from this test.
        loginNewUser();
        ZoneInfoList zones = ok(call(a -> ServerData.getZoneList(1, "yhxz", a)));
        assertEquals(2, zones.getData().size());
        // The server list is asked for with the zone id taken from the first zone listed above.
        ServerInfoList servers = ok(call(a -> ServerData.getServerList(2, "yhxz", zones.getData().get(0).getZoneId(), a)));
        assertEquals(2, servers.getData().size());

        ok(call(a -> ServerData.setUserServer(3, "yhxz", "紫竹林", a)));
        UserServerInfo mine = ok(call(a -> ServerData.getUserServer(4, "yhxz", a)));
        assertEquals("紫竹林", mine.getData().get(0).getServer());
        ServerNoticeStatus off = ok(call(a -> ServerData.setNoticeStatus(5, "yhxz", 0, a)));
        assertEquals(0, off.data.status);
        // The setting is read back in a separate request, so it is checked as stored and not only
        // as echoed.
        ServerNoticeStatus read = ok(call(a -> ServerData.getNoticeStatus(6, "yhxz", a)));
        assertEquals(0, read.data.status);

        assertEquals("服务器不存在", error(call(a -> ServerData.setUserServer(7, "yhxz", "无此服", a))).getMessage());
    }
}
