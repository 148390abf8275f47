/*
 * Reads the game box through GameData and article lists through VideoData, and checks them against
 * the values the server seeds. The values checked are the game list, one game's tab layout, that
 * game's articles and two article categories. VideoData.getArticleList parses into whatever class
 * it is given, so it is checked once as VideoListInfo and once as VideoListData.
 */
package com.telratec.m.data;

import static org.junit.Assert.assertEquals;

import com.telratec.m.model.GameDetailResponse;
import com.telratec.m.model.GameListResponse;
import com.telratec.m.model.VideoListData;
import com.telratec.m.model.VideoListInfo;

import org.junit.Test;

/** GameData and VideoData: the game box and article lists. */
public class GameDataTest extends StandInTest {

    @Test
    public void gamesDetailsAndArticles() {
        GameListResponse games = ok(call(a -> GameData.getGameList(1, 0, GameListResponse.class, a)));
        assertEquals("yhxz", games.getData().get(0).getGameSrc());
        GameDetailResponse detail = ok(call(a -> GameData.getGameDetail(2, "yhxz", GameDetailResponse.class, a)));
        assertEquals("gameBbs", detail.getData().get(0).getGameTab().get(0).getTabType());
        // The region articles are looked up by the game source read from the game list, "yhxz".
        VideoListInfo region = ok(call(a -> GameData.getGameArticleList(3, 0, "yhxz", VideoListInfo.class, a)));
        assertEquals(1, region.getData().size());

        VideoListInfo news = ok(call(a -> VideoData.getArticleList(4, 109, 0, VideoListInfo.class, a)));
        assertEquals(2, news.getData().size());
        VideoListData videos = ok(call(a -> VideoData.getArticleList(5, 96, 0, VideoListData.class, a)));
        assertEquals("9601", videos.getData().get(0).getCid());
    }

    @Test
    public void anUnknownGameIsRefused() {
        // An unknown game source reaches onError with the server's message, not an empty detail.
        assertEquals("游戏不存在", error(call(a -> GameData.getGameDetail(1, "nope", GameDetailResponse.class, a))).getMessage());
    }
}
