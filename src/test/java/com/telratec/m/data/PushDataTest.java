/*
 * Reads player01's messages, marks one as read and checks that the unread count drops to one.
 * Replies are parsed as BaseModel, so the counts are read from the raw JSON that Answer keeps from
 * onCache.
 */
package com.telratec.m.data;

import static org.junit.Assert.assertEquals;

import com.telratec.m.net.listener.BaseModel;

import org.json.JSONObject;
import org.junit.Test;

public class PushDataTest extends StandInTest {

    @Test
    public void aReadMessageLeavesTheUnreadCount() throws Exception {
        Answer list = call(a -> PushData.getMessageList(1, BaseModel.class, "player01", 1, 10, a));
        ok(list);
        // Two messages are listed at the start; once m1 is read, the count below shows one still
        // unread.
        assertEquals(2, new JSONObject(list.json).getJSONArray("data").length());

        ok(call(a -> PushData.updateMessageStatus(2, BaseModel.class, "player01", "m1", a)));
        Answer unread = call(a -> PushData.hasNewMessages(3, BaseModel.class, "player01", a));
        ok(unread);
        assertEquals(1, new JSONObject(unread.json).getJSONObject("data").getInt("count"));

        // An id the server does not know reaches onError instead of being ignored.
        assertEquals("消息不存在", error(call(a -> PushData.updateMessageStatus(4, BaseModel.class, "player01", "nope", a))).getMessage());
    }
}
