/*
 * Checks CardData's gift codes. A signed-in player claims gift 1 and then sees it as claimed, with
 * the same code, in the gift list and in their own list. A repeated claim returns that code again.
 * Refused claims, from a signed-out player or for a gift whose event has not begun, reach onError
 * with the server's tips as the message.
 */
package com.telratec.m.data;

import static org.junit.Assert.assertEquals;

import com.telratec.m.model.CardCodeResponse;
import com.telratec.m.model.CardInfo;
import com.telratec.m.model.CardInfoList;

import org.junit.Test;

public class CardDataTest extends StandInTest {

    @Test
    public void aClaimedGiftShowsAsClaimedWithItsCode() {
        login("player01", "pass1234");
        CardCodeResponse got = ok(call(a -> CardData.getCode(1, "1", CardCodeResponse.class, a)));
        String code = got.getTips().getCode();
        // Only the first five characters are fixed, so the later checks compare against the code
        // that was handed back.
        assertEquals("YHXZ-", code.substring(0, 5));

        CardInfoList list = ok(call(a -> CardData.getCardList(2, 0, "1", CardInfoList.class, a)));
        CardInfo card = list.getTips().get(0);
        assertEquals(1, card.getUserGet());
        assertEquals(code, card.getCode());
        CardInfoList mine = ok(call(a -> CardData.getMyCardList(3, 0, CardInfoList.class, a)));
        assertEquals("1", mine.getTips().get(0).getId());
        // a second claim hands back the same code
        CardCodeResponse again = ok(call(a -> CardData.getCode(4, "1", CardCodeResponse.class, a)));
        assertEquals(code, again.getTips().getCode());
    }

    @Test
    public void refusedClaimsCarryTheServersTips() {
        // No one is signed in here, because StandInTest signs out before every test.
        assertEquals("请先登录", error(call(a -> CardData.getCode(1, "1", CardCodeResponse.class, a))).getMessage());
        login("player03", "pass0000");
        assertEquals("活动未开始", error(call(a -> CardData.getCode(2, "3", CardCodeResponse.class, a))).getMessage());
    }
}
