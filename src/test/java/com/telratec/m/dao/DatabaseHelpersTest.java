/*
 * Tests the DAO helpers that the screens use, on a database opened by MApplication's own
 * initGreenDao. Before each test, every helper's static instance and MApplication's static session
 * are reset, and any open database is closed. A new MApplication is then attached to the test
 * context and initialised, so getInstance builds new helpers on the fresh session. The tests cover
 * the request cache by id, drafts per account, downloads by URL, chat paging, unread counts and
 * trimming, and chat channels. A last test checks that UpgradeHelper carries old-shaped tables
 * into the current schema.
 */
package com.telratec.m.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import com.telratec.m.app.MApplication;
import com.telratec.m.utils.GlobalData;

import org.greenrobot.greendao.database.Database;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * The database paths the screens use, on the database that MApplication.initGreenDao opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseHelpersTest {

    private Context context;

    @Before
    public void openDatabase() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The config supplies a plain Application, so the cast holds.
        GlobalData.application = (Application) context;
        // The helpers and the session are process-wide singletons; each test starts on its own database.
        for (Class<?> c : Arrays.<Class<?>>asList(CacheDBHelper.class, DraftDataDBHelper.class,
                DownloadFileDBHelper.class, ChatMsgDBHelper.class, ChatChannelDBHelper.class)) {
            // Nulling instance keeps getInstance from handing back a helper bound to an earlier,
            // closed session.
            setStatic(c, "instance", null);
        }
        // The old database is closed before its session is dropped, so its connection is not left
        // open.
        if (MApplication.getDaoSession() != null) {
            MApplication.getDaoSession().getDatabase().close();
        }
        setStatic(MApplication.class, "daoSession", null);
        // MApplication's own start of the database, on an instance attached to the test context
        MApplication app = new MApplication();
        // attachBaseContext is reached through reflection; the new instance needs a base context
        // before initGreenDao can open the database file.
        Method attach = MApplication.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(app, context);
        // initGreenDao is run the same way; the helpers then reach the session that it stores.
        Method init = MApplication.class.getDeclaredMethod("initGreenDao");
        init.setAccessible(true);
        init.invoke(app);
    }

    /**
     * A null target in Field.set sets a static field.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Test
    public void requestCacheIsKeyedById() {
        CacheDBHelper cache = CacheDBHelper.getInstance(context);
        // An unknown id gives null, not an empty record.
        assertNull(cache.loadCacheData(7));
        cache.saveCacheData(new CacheData(7L, "[1]"));
        cache.saveCacheData(new CacheData(8L, "[2]"));
        // A second save under id 7 replaces the first, so id 7 reads "[1,3]" and id 8 is
        // untouched.
        cache.saveCacheData(new CacheData(7L, "[1,3]"));
        assertEquals("[1,3]", cache.loadCacheData(7).getValue());
        cache.deleteCacheData(7);
        assertNull(cache.loadCacheData(7));
        assertEquals("[2]", cache.loadCacheData(8).getValue());
        // The data lands in a file named xsjgame_db under the app's database path.
        assertTrue(context.getDatabasePath("xsjgame_db").exists());
    }

    @Test
    public void draftsArePerAccountNewestFirst() {
        DraftDataDBHelper drafts = DraftDataDBHelper.getInstance(context);
        drafts.insertOrReplace(new DraftData("a", "alice", 100L, "{\"context\":\"一\"}"));
        drafts.insertOrReplace(new DraftData("b", "alice", 300L, "{\"context\":\"二\"}"));
        drafts.insertOrReplace(new DraftData("c", "bob", 200L, "{}"));
        // A null draft is ignored; alice still has exactly two drafts below.
        drafts.insertOrReplace(null);
        // saving a draft again replaces it
        drafts.insertOrReplace(new DraftData("a", "alice", 400L, "{\"context\":\"一改\"}"));

        // Newest first by time: after the replacement "a" has time 400 and "b" has 300, so "a"
        // comes first.
        List<DraftData> list = drafts.getDraftList("alice");
        assertEquals(2, list.size());
        assertEquals("a", list.get(0).getId());
        assertEquals("{\"context\":\"一改\"}", list.get(0).getData());
        assertEquals("b", list.get(1).getId());
        // An empty account name returns null rather than an empty list.
        assertNull(drafts.getDraftList(""));
        assertEquals(2, drafts.getDraftCount("alice"));

        drafts.delete("a");
        assertEquals(1, drafts.getDraftCount("alice"));
        // delete also takes a list, here all of bob's drafts.
        drafts.delete(drafts.getDraftList("bob"));
        assertEquals(0, drafts.getDraftCount("bob"));
    }

    @Test
    public void downloadsAreKeyedByUrlNewestFirst() {
        DownloadFileDBHelper downloads = DownloadFileDBHelper.getInstance(context);
        downloads.addDownloadFile(new DownloadFileData("http://d/x.apk", "x", "仙侠", "i", 1024L, "1.0", "com.x", 10L));
        downloads.addDownloadFile(new DownloadFileData("http://d/y.apk", "y", "剑侠", "i", 2048L, "2.0", "com.y", 20L));
        // The same URL again replaces the entry, so the count stays 2 and the newer row (time 30,
        // size 4096) sorts first.
        downloads.addDownloadFile(new DownloadFileData("http://d/x.apk", "x", "仙侠", "i", 4096L, "1.1", "com.x", 30L));

        assertEquals(2, downloads.getDownloadFileCount());
        List<DownloadFileData> files = downloads.getDownloadFiles();
        assertEquals("http://d/x.apk", files.get(0).getUrl());
        assertEquals(Long.valueOf(4096), files.get(0).getGameSize());
        assertTrue(downloads.isFileDataExists("http://d/y.apk"));
        assertEquals("剑侠", downloads.getDownloadFile("http://d/y.apk").getGameName());

        downloads.delete("http://d/y.apk");
        assertFalse(downloads.isFileDataExists("http://d/y.apk"));
        assertEquals(1, downloads.getDownloadFileCount());
    }

    /**
     * Builds a message with the values the queries below pass (1, 2, "game", 3); its time also
     * fills the text and a second numeric field, and its type fills two fields.
     */
    private static ChatMsgData msg(String dst, long time, int type, boolean read) {
        return new ChatMsgData(null, 9L, 1L, "我", 2L, "game", dst, 3L, time, "消息" + time, time, type, type, read);
    }

    @Test
    public void chatMessagesPageUnreadAndTrim() {
        ChatMsgDBHelper chat = ChatMsgDBHelper.getInstance(context);
        // Writes 25 messages to "他" with times 1 to 25; only times up to 22 are marked read.
        for (long t = 1; t <= 25; t++) {
            chat.insertOrReplace(msg("他", t, 0, t <= 22));
        }
        // One message of type 1 to "帮派" at time 26, the only one the guild queries return.
        chat.insertOrReplace(msg("帮派", 26, 1, true));
        chat.insertOrReplace(null);

        // page 0 is the newest 20, page 1 the rest; the offset shifts the window
        List<ChatMsgData> page0 = chat.getMsgList(1, 2, "game", "他", 3L, 0, 0);
        assertEquals(20, page0.size());
        assertEquals(Long.valueOf(25), page0.get(0).getMsgTime());
        // Page 1 holds what page 0 leaves: 25 - 20 = 5.
        assertEquals(5, chat.getMsgList(1, 2, "game", "他", 3L, 1, 0).size());
        // An offset of 3 skips 25, 24 and 23, so the page starts at 22.
        assertEquals(Long.valueOf(22), chat.getMsgList(1, 2, "game", "他", 3L, 0, 3).get(0).getMsgTime());
        // The overload without page and offset returns all 25.
        assertEquals(25, chat.getMsgList(1, 2, "game", "他", 3).size());
        assertEquals(1, chat.getTongMsgList(1, 2, "game", 3L, 0, 0).size());

        // unread: 23..25; marking them read
        List<ChatMsgData> unread = chat.getUnreadMsgList(1, 2, "game", "他", 3L);
        assertEquals(3, unread.size());
        assertEquals(3, chat.getUnreadCount(1, 2, "game", "他", 3L));
        for (ChatMsgData m : unread) {
            m.setIsRead(true);
        }
        // Writes the read flags back; unreadMsgCount for owner 1 on 2 then finds none anywhere.
        chat.update(unread);
        assertEquals(0, chat.unreadMsgCount(1, 2));

        // leaving the guild drops its messages, not those the player sent to others
        ChatMsgData sent = new ChatMsgData(null, 9L, 1L, "我", 2L, "game", "他", 3L, 27L, "消息27", 27L, 1, 0, true);
        chat.insertOrReplace(sent);
        chat.deleteTongMsgList(1, 2, "game", 3L);
        assertEquals(0, chat.getTongMsgList(1, 2, "game", 3L, 0, 0).size());
        // 25 private + 1 guild + 1 sent = 27, minus the guild message = 26.
        assertEquals(26, chat.getCount());
        chat.delete(sent);
        // Deleting by a freshly built copy of message 25, after removing the sent one, brings 26
        // to 24.
        chat.delete(msg("他", 25, 0, true));
        assertEquals(24, chat.getCount());

        // over the limit: the oldest read messages beyond the newest 20 go
        chat.deleteOverStep(20);
        // 24 messages with times 1 to 24 remain; trimming to 20 drops times 1 to 4.
        assertEquals(20, chat.getCount());
        // Offset 19 skips times 24 down to 6, so the window starts at 5, the oldest one kept.
        assertEquals(Long.valueOf(5), chat.getMsgList(1, 2, "game", "他", 3L, 0, 19).get(0).getMsgTime());
        // A limit above the count removes nothing.
        chat.deleteOverStep(100);
        assertEquals(20, chat.getCount());
    }

    @Test
    public void chatChannelsByIdentity() {
        ChatChannelDBHelper channels = ChatChannelDBHelper.getInstance(context);
        // Two channels belong to owner 1 on 2 ("他" and "帮派"); the third belongs to owner 8.
        channels.insertOrReplace(new ChatChannelData(null, 5L, 1L, "我", 2L, "他", "game", 3L, 100L, "你好", 1, 0));
        channels.insertOrReplace(new ChatChannelData(null, 6L, 1L, "我", 2L, "帮派", "game", 4L, 50L, "", 0, 1));
        channels.insertOrReplace(new ChatChannelData(null, 7L, 8L, "别人", 2L, "他", "game", 3L, 500L, "", 0, 0));

        ChatChannelData channel = channels.getChatChannel(1L, 2L, "他", "game", 3L);
        assertEquals("你好", channel.getLastestMsg());
        // The same identity with 9 instead of 3 as its last value finds no channel.
        assertNull(channels.getChatChannel(1L, 2L, "他", "game", 9L));
        channel.setLastestMsg("再见");
        channel.setLastestDate(10L);
        channel.setUnreadCount(0);
        channels.updateChatChannel(channel);

        List<ChatChannelData> mine = channels.getChatChannels(1L, 2L);
        assertEquals(2, mine.size());
        // Sorted by latest date, newest first: "帮派" at 50 comes before "他", whose date is now 10.
        assertEquals("帮派", mine.get(0).getDstRoleName());
        assertEquals("再见", mine.get(1).getLastestMsg());

        // The guild channel is removed by name and game, the private one by its full identity;
        // owner 8's row stays.
        channels.removeTong(1L, 2L, "帮派", "game");
        channels.removeChatChannel(1L, 2L, "他", "game", 3L);
        assertTrue(channels.getChatChannels(1L, 2L).isEmpty());
        assertEquals(1, channels.getChatChannels(8L, 2L).size());
    }

    @Test
    public void upgradeKeepsWhatTheNewSchemaCanHold() {
        // A separate database name, so the upgrade test never touches the shared xsjgame_db file.
        UpgradeHelper helper = new UpgradeHelper(context, "upgrade_db");
        Database db = helper.getWritableDatabase("key");
        // an older draft table without DATA, and a channel table without the NOT NULL GAME
        DraftDataDao.dropTable(db, false);
        db.execSQL("CREATE TABLE \"DRAFT_DATA\" (\"ID\" TEXT PRIMARY KEY NOT NULL, \"ACCOUNT\" TEXT, \"TIME\" INTEGER)");
        db.execSQL("INSERT INTO \"DRAFT_DATA\" VALUES (?, ?, ?)", new Object[]{"d1", "alice", 5L});
        ChatChannelDataDao.dropTable(db, false);
        db.execSQL("CREATE TABLE \"CHAT_CHANNEL_DATA\" (\"_id\" INTEGER PRIMARY KEY, \"DST_ROLE_NAME\" TEXT)");
        db.execSQL("INSERT INTO \"CHAT_CHANNEL_DATA\" VALUES (?, ?)", new Object[]{1L, "他"});
        // CACHE_DATA keeps the current shape, so its row should come through unchanged.
        db.execSQL("INSERT INTO \"CACHE_DATA\" VALUES (?, ?)", new Object[]{3L, "x"});

        // Runs the whole migration from version 0 up to DaoMaster.SCHEMA_VERSION.
        helper.onUpgrade(db, 0, DaoMaster.SCHEMA_VERSION);

        DaoSession session = new DaoMaster(db).newSession();
        DraftData draft = session.getDraftDataDao().load("d1");
        assertEquals("alice", draft.getAccount());
        // DATA did not exist in the old table, so the moved draft has null there.
        assertNull(draft.getData());
        assertEquals("x", session.getCacheDataDao().load(3L).getValue());
        // The one old channel row is not carried into the new table: the count is 0.
        assertEquals(0, session.getChatChannelDataDao().count());
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE name IN (?, ?)",
                new String[]{"DRAFT_DATA_OLD", "CHAT_CHANNEL_DATA_OLD"});
        // Neither temporary _OLD table is left in sqlite_master after the upgrade.
        assertEquals(0, c.getCount());
        c.close();
        session.getDraftDataDao().insert(new DraftData("d2", "bob", 6L, "{}"));
        // A new insert works next to the moved row, giving a count of 2.
        assertEquals(2, session.getDraftDataDao().count());
        helper.close();
    }
}
