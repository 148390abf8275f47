/*
 * Robolectric job tests that walk the game tab into a game's detail screen, download the game
 * until its install intent starts, and check how the detail row's button reacts to the installed
 * package and a partial file on disk. They also claim gift codes on the game page and on a gift's
 * own page, then find them among my gifts. The signed-out case covers the login request and the
 * gift that has not begun. Screens started by the app are not launched by Robolectric, so each
 * test takes the started intent and builds the next activity from it.
 */
package com.telratec.m.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.telratec.m.R;
import com.telratec.m.dao.DownloadFileDBHelper;
import com.telratec.m.data.GameData;
import com.telratec.m.fragment.FragmentGameDetailGift;
import com.telratec.m.fragment.FragmentMainGame;
import com.telratec.m.fragment.FragmentMyPack;
import com.telratec.m.model.GameInfo;
import com.telratec.m.model.GameListResponse;
import com.telratec.m.utils.GlobalData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The game tab's list, a game's detail with the server's tabs, and its download and install.
 * The game's gift codes claimed, and my gifts.
 */
public class GameDetailJobTest extends ScreenTest {

    /**
     * The key under which the download is recorded in DownloadFileDBHelper, checked at the end of
     * the first test.
     */
    private static final String APK_URL = "http://static.example/apk/yhxz.apk";

    /**
     * Robolectric's application holds no runtime permissions unless they are granted, so each test
     * grants external storage writes before the download or the partial APK file is written.
     */
    @Before
    public void storageAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aGameFromTheGameTabDownloadsAndIsOfferedForInstall() {
        WelcomeActivity splash = open(WelcomeActivity.class, new Intent()); // the start, which reads minADVersion
        // Peeking leaves the intent queued, so the next line can still take it with
        // started(MainActivity.class).
        runUntil("the splash", () -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = open(MainActivity.class, started(MainActivity.class));
        // fragment() waits until FragmentMainGame has a view, so the list can be searched for its
        // rows.
        View games = fragment(main, FragmentMainGame.class).getView().findViewById(R.id.recyclerview);
        runUntil("the game list", () -> texts(games).contains("云海仙踪"));
        // click() walks up from the title text to the view that holds the click listener, which is
        // the list row.
        click(games, "云海仙踪");
        Intent open = started(GameDetailActivity.class);
        // The game is passed as a serialized GameInfo under "game_info", and openDetail() builds
        // the same extra.
        assertEquals("yhxz", ((GameInfo) open.getSerializableExtra("game_info")).getGameSrc());

        GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, open).setup().get();
        runUntil("the server's tabs", () -> texts(detail).containsAll(Arrays.asList("论坛", "区服", "礼包")));
        View row = detail.findViewById(R.id.game_detail_listview);
        // Only the game list row is searched, so a "下载" text elsewhere on the screen is not
        // clicked.
        click(row, "下载");
        // the row may show the whole file before the download's success callback starts the install
        runUntil("the finished download", () -> texts(row).contains("安装")
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        // The install is the next activity the application started, which the loop above only
        // peeked at.
        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file must have its full length of 2097152 bytes, not a partial one.
        assertEquals(2097152, new File(install.getData().getPath()).length());
        assertTrue(DownloadFileDBHelper.getInstance(detail).isFileDataExists(APK_URL));
    }

    /** The row's button follows what the device holds: an older version, a part of the file, the installed game. */
    @Test
    public void theButtonFollowsTheInstalledVersionAndThePartDownloaded() throws Exception {
        // An older version of the game's package on the device makes the row offer "更新" (update).
        PackageInfo old = new PackageInfo();
        old.packageName = "com.example.yhxz";
        old.versionName = "1.1.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(old);
        View row = openDetail().findViewById(R.id.game_detail_listview);
        runUntil("an update for the older version", () -> texts(row).contains("更新"));

        // 1000 zero bytes where the APK is downloaded leave a partial file, so a new detail screen
        // offers "继续" (continue).
        try (FileOutputStream part = new FileOutputStream(GlobalData.getApkDir() + "yhxz.apk")) {
            part.write(new byte[1000]);
        }
        View again = openDetail().findViewById(R.id.game_detail_listview);
        runUntil("the rest of the download", () -> texts(again).contains("继续"));

        // Installing 1.2.0 replaces 1.1.0 in the shadow package manager, but the screen reacts
        // only to the broadcast below.
        PackageInfo now = new PackageInfo();
        now.packageName = "com.example.yhxz";
        now.versionName = "1.2.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(now);
        // Robolectric keeps the manifest's filter without its "package" data scheme, so the intent carries none
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED));
        runUntil("the installed game to open", () -> texts(again).contains("打开"));
    }

    @Test
    public void aGiftClaimedOnTheGamePageIsAmongMyGiftsWithItsCode() {
        // Claims need a signed-in user; signed out, a claim opens the login, as the last test
        // shows.
        loginNewUser();
        GameDetailActivity detail = openDetail();
        runUntil("the gift tab", () -> texts(detail).contains("礼包"));
        // The tab's own view takes the click here, without walking up to a parent with a listener
        // as click() would.
        find(detail.findViewById(R.id.game_detail_tab_group), "礼包").performClick();
        View gifts = fragment(detail, FragmentGameDetailGift.class).getView().findViewById(R.id.pull_to_listview);
        runUntil("the game's gifts", () -> texts(gifts).contains("云海仙踪新手礼包"));
        click(gifts, "领取");
        runUntil("the claimed gift", () -> texts(gifts).contains("已领取"));

        ContentActivity mine = page(FragmentMyPack.class, "Mygift"); // the My tab's gift row
        View packs = fragment(mine, FragmentMyPack.class).getView().findViewById(R.id.pull_refresh_listview);
        runUntil("my gift", () -> texts(packs).contains("云海仙踪新手礼包"));
        // The claimed code is the first text starting with "YHXZ-"; get() throws if no such text
        // is shown.
        String code = texts(packs).stream().filter(t -> t.startsWith("YHXZ-")).findFirst().get();
        clickRow(packs, "云海仙踪新手礼包");
        GiftDetailActivity gift = Robolectric.buildActivity(GiftDetailActivity.class, started(GiftDetailActivity.class)).setup().get();
        // The gift's page must show the same code as the list, and its claimed state.
        runUntil("the gift's code", () -> texts(gift).containsAll(Arrays.asList(code, "已领取")));
    }

    /** A gift claimed on its own page is marked on the game's list too, and the page answers RESULT_OK. */
    @Test
    public void aGiftClaimedOnItsPageIsMarkedInTheList() {
        loginNewUser();
        // The same fragment the game page hosts, opened on its own with the game's key as its
        // data.
        ContentActivity host = page(FragmentGameDetailGift.class, "yhxz"); // the tab as the game page builds it
        View gifts = fragment(host, FragmentGameDetailGift.class).getView().findViewById(R.id.pull_to_listview);
        runUntil("the game's gifts", () -> texts(gifts).contains("云海仙踪新手礼包"));
        clickRow(gifts, "云海仙踪新手礼包");
        // The controller is kept so that each page.get() below reads the same GiftDetailActivity.
        ActivityController<GiftDetailActivity> page = Robolectric.buildActivity(GiftDetailActivity.class, started(GiftDetailActivity.class)).setup();
        runUntil("the gift's page", () -> texts(page.get()).contains("领取"));
        click(page.get().findViewById(R.id.gift_button), "领取");
        runUntil("the code", () -> texts(page.get()).stream().anyMatch(t -> t.startsWith("YHXZ-")));
        // RESULT_OK is what lets the list mark its row at the next step.
        assertEquals(Activity.RESULT_OK, shadowOf(page.get()).getResultCode());
        runUntil("the list's row marked", () -> texts(gifts).contains("已领取"));
    }

    /** Signed out, a gift that has begun asks for the login; one that has not begun does nothing. */
    @Test
    public void signedOutAClaimAsksForLoginAndAGiftNotBegunIsShut() {
        View open = fragment(page(FragmentGameDetailGift.class, "yhxz"), FragmentGameDetailGift.class).getView().findViewById(R.id.pull_to_listview);
        runUntil("an open gift", () -> texts(open).contains("领取"));
        click(open, "领取");
        // The claim on an open gift starts the login, and started() consumes that intent.
        started(LoginActivity.class);

        View shut = fragment(page(FragmentGameDetailGift.class, "cfjg"), FragmentGameDetailGift.class).getView().findViewById(R.id.pull_to_listview);
        runUntil("a gift not begun", () -> texts(shut).contains("未开始"));
        click(shut, "未开始");
        // Lets any posted work run, so a late start of an activity would show up in the check
        // below.
        idle();
        // The login intent was already consumed, so any intent now would come from the "未开始"
        // click.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The detail as the game tab opens it, with the list's entry for the game. */
    private static GameDetailActivity openDetail() {
        // Takes the first game of the game list's first page, as the server answers it.
        GameListResponse list = ok(call(a -> GameData.getGameList(1, 0, GameListResponse.class, a)));
        GameInfo game = list.getData().get(0);
        // The intent carries the same "game_info" extra the game tab sends, checked in the first
        // test.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class).putExtra("game_info", game);
        return Robolectric.buildActivity(GameDetailActivity.class, i).setup().get();
    }
}
