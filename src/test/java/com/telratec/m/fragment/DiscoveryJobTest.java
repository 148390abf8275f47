/*
 * Drives the discovery tab of MainActivity in Robolectric and follows each job to the screen it
 * opens. News opens a WebViewActivity page, and a game's news tool opens only that game's
 * articles. A video category leads to the player, where a danmaku is sent and another viewer's
 * danmaku appears. The love icon keeps local favourites, and the activity sub-tab shows its list
 * page and a floating window. A click only starts an intent, so each next screen is built by hand
 * from the intent recorded by started. The GlobalData fields last as long as the process, so they
 * are reset before every test.
 */
package com.telratec.m.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.activity.MainActivity;
import com.telratec.m.activity.ScreenTest;
import com.telratec.m.activity.VideoListActivity;
import com.telratec.m.activity.VideoPlayerActivity;
import com.telratec.m.activity.WebViewActivity;
import com.telratec.m.business.FavoriteVideoListHelper;
import com.telratec.m.data.DanmakuData;
import com.telratec.m.data.GameData;
import com.telratec.m.model.DanmakuList;
import com.telratec.m.model.GameListResponse;
import com.telratec.m.model.VideoInfo;
import com.telratec.m.utils.FileUtils;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.SPUtils;

import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The discovery tab's jobs: news (and a game's news tool), videos with danmaku and local favourites,
 * the operations activity pages and the floating recommended activity.
 */
public class DiscoveryJobTest extends ScreenTest {

    @Before
    public void noWindowYet() {
        // kept for the process: the floating window and whether the app was in front
        GlobalData.mActivityWindow = null;
        // Recommended-activity data left over from an earlier test would let the wait in
        // anActivityOpenedBeforeDoesNotFloat end before its own request came back.
        GlobalData.mRecommendActivityData = null;
        GlobalData.isActive = false;
    }

    /**
     * Opens MainActivity straight on the discovery tab with the given sub-tab; below, 0 gives the
     * news fragment, 1 the video fragment and 2 the activity web view.
     */
    private static MainActivity discovery(int subTab) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.KEY_TAB_ID, MainActivity.TAB_DISCOVERY).putExtra(MainActivity.KEY_SUB_TAB_ID, subTab);
        // setup takes the activity through create, start and resume, so its fragments exist and
        // have sent their first requests.
        return Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    @Test
    public void newsFromTheDiscoveryTabOpenInAWebPage() {
        View news = fragment(discovery(0), FragmentDiscoveryNews.class).getView().findViewById(R.id.pull_refresh_listview);
        // Both titles must appear, which shows the list was filled from the server and not just
        // partly drawn.
        runUntil("the news", () -> texts(news).containsAll(Arrays.asList("开发者访谈：地图是怎样做成的", "周末双倍经验活动")));
        click(news, "周末双倍经验活动");
        // The clicked item only started an intent; the page is built from that intent, so its
        // extras decide the URL and the title.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started(WebViewActivity.class)).setup().get();
        // The web view must have loaded the clicked article's own link.
        assertEquals("http://portal.example/news/5302", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(texts(page).contains("周末双倍经验活动"));
    }

    /** The game tab's news tool lists the game's own articles, not the news list the shared cache held. */
    @Test
    public void aGamesNewsToolListsItsOwnArticles() {
        // The discovery news is loaded first, so its items are already at hand when the game's
        // tool opens; the assertFalse at the end only means something because of this.
        View news = fragment(discovery(0), FragmentDiscoveryNews.class).getView().findViewById(R.id.pull_refresh_listview);
        runUntil("the news", () -> texts(news).contains("周末双倍经验活动"));
        GameListResponse games = ok(call(a -> GameData.getGameList(1, 0, GameListResponse.class, a)));
        FileUtils.writeObjectToFile(FragmentMainGame.GAME_INFO, games.getData().get(0)); // picked before

        // Built without tab extras, this MainActivity is searched for FragmentMainGame, whose
        // tools belong to the game written to GAME_INFO just above.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tools = fragment(main, FragmentMainGame.class).getView().findViewById(R.id.gridview_id);
        runUntil("the game's tools", () -> texts(tools).contains("资讯"));
        click(tools, "资讯");
        ContentActivity host = Robolectric.buildActivity(ContentActivity.class, started(ContentActivity.class)).setup().get();
        View list = fragment(host, FragmentGameNews.class).getView().findViewById(R.id.pull_refresh_listview);
        runUntil("the game's articles", () -> texts(list).contains("云海仙踪：新手入门指南"));
        // The discovery news item must not leak into the game's own article list.
        assertFalse(texts(list).contains("周末双倍经验活动"));
    }

    @Test
    public void aVideoFromTheDiscoveryTabPlaysTakesADanmakuAndShowsTheServers() {
        // A signed-in viewer is needed, since the send button is awaited as visible below.
        loginNewUser();
        View videos = fragment(discovery(1), FragmentVideoGame.class).getView().findViewById(R.id.pull_refresh_listview);
        runUntil("the video categories", () -> texts(videos).containsAll(Arrays.asList("高手对决", "巅峰对决第1期")));
        // The more button of the first category opens its VideoListActivity, which must show the
        // category title at once.
        videos.findViewById(R.id.hasMore).performClick();
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, started(VideoListActivity.class)).setup().get();
        assertTrue(texts(list).contains("高手对决"));
        runUntil("the category's videos", () -> texts(list).contains("巅峰对决第1期"));
        click(list.findViewById(R.id.pull_refresh_listview), "巅峰对决第1期");

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started(VideoPlayerActivity.class)).setup().get();
        View send = player.findViewById(R.id.mediacontroller_send_barrage_icon);
        // The send button only becomes visible once the player knows the viewer is signed in, so
        // the click has to wait.
        runUntil("the danmaku button for a signed-in viewer", () -> send.getVisibility() == View.VISIBLE);
        send.performClick();
        // Words unique to this run let the poll below find this danmaku among any already stored
        // for the video.
        String words = "前方高能" + System.nanoTime();
        ((EditText) player.findViewById(R.id.video_player_barrage_edittext)).setText(words);
        player.findViewById(R.id.send_button).performClick();
        // Each round asks the server for up to 1000 danmaku for 5501 and looks for the words just
        // sent, so the send is confirmed on the server, not on screen.
        runUntil("the danmaku kept for the video", () -> {
            DanmakuList kept = ok(call(a -> DanmakuData.getDanmakuList(1, "5501", 1000, -1, a)));
            return kept.data.stream().anyMatch(d -> words.equals(d.content));
        });
        String live = "另一位观众" + System.nanoTime();
        ok(call(a -> DanmakuData.createDanmaku(2, live, "5501", 600, a))); // another viewer's, ten minutes in
        DanmakuView view = player.findViewById(R.id.danmaku_view);
        // The other viewer's danmaku must reach the player's view from the server, not from the
        // local send.
        runUntil("the live danmaku on the player", () -> fromServer(view, live));
    }

    /** Whether the player's danmaku view holds this danmaku from the server (the viewer's own have priority 1). */
    private static boolean fromServer(DanmakuView view, String text) {
        try {
            // DanmakuView does not expose the danmaku it holds, so its mDanmakus field is read by
            // reflection.
            Field f = DanmakuView.class.getDeclaredField("mDanmakus");
            f.setAccessible(true);
            // d.text is a CharSequence, so contentEquals compares the characters and not the
            // object type.
            return ((Danmakus) f.get(view)).items().stream().anyMatch(d -> text.contentEquals(d.text) && d.priority == 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The love icon keeps a video among the local favourites, known again when the player reopens, until tapped off. */
    @Test
    public void aFavouriteVideoIsKnownWhenThePlayerReopens() {
        // Gson builds a small VideoInfo straight from JSON, so the player opens with no list or
        // request before it.
        VideoInfo video = new com.google.gson.Gson().fromJson(
                "{\"aid\":\"5501\",\"title\":\"巅峰对决第1期\",\"url\":\"http://static.example/video/d1.mp4\",\"cid\":\"9601\"}", VideoInfo.class);
        TextView love = player(video);
        assertEquals("收藏", love.getText().toString());
        love.performClick();
        assertEquals("已收藏", love.getText().toString());

        // A new player for the same video must read the favourite back from local storage.
        TextView again = player(video);
        assertEquals("已收藏", again.getText().toString());
        again.performClick();
        assertEquals("收藏", again.getText().toString());
        // After the second tap the stored list itself is empty, not just the label reset, so no
        // favourite carries into later tests.
        assertTrue(FavoriteVideoListHelper.getVideoList(RuntimeEnvironment.getApplication()).isEmpty());
    }

    private static TextView player(VideoInfo video) {
        // The video goes to the player as the VIDEO_INFO extra, as a list click would send it.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra(VideoPlayerActivity.VIDEO_INFO, video);
        return Robolectric.buildActivity(VideoPlayerActivity.class, i).setup().get().findViewById(R.id.mediacontroller_love_icon);
    }

    @Test
    public void theRecommendedActivityFloatsAndTheActivityTabShowsTheListPage() {
        MainActivity main = discovery(2);
        // Exactly one view with an R.id.image child in the window manager means the recommended
        // activity is floating.
        runUntil("the floating activity", () -> floating().size() == 1);
        WebView web = fragment(main, FragmentActivityWebView.class).getView().findViewById(R.id.webview);
        // The activity sub-tab's web view must end up on the activity list page.
        runUntil("the activity list page", () -> "http://portal.example/activity/list.html".equals(shadowOf(web).getLastLoadedUrl()));
    }

    /** An activity the user has opened before does not float again. */
    @Test
    public void anActivityOpenedBeforeDoesNotFloat() {
        // act-1 is stored as the last activity opened; the test expects it to match the
        // recommended activity the server sends.
        SPUtils.put(RuntimeEnvironment.getApplication(), "recommend_activity_id", "act-1");
        discovery(0);
        // The wait ends only after the recommended activity has arrived, and idle then runs
        // anything it posted, so an empty window list is a real result.
        runUntil("the recommended activity", () -> GlobalData.mRecommendActivityData != null);
        idle();
        assertTrue(floating().isEmpty());
    }

    private static List<View> floating() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The shadow's list is copied before removeIf, so the window manager's own record is left
        // alone.
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
        // Views with no R.id.image child are dropped, which leaves only floating activity windows.
        views.removeIf(v -> v.findViewById(R.id.image) == null);
        return views;
    }
}
