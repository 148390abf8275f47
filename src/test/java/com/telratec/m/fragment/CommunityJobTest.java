/*
 * Runs the community features through their real activities and fragments under Robolectric.
 * SNSData calls are used both to seed data before a screen opens and to read back what the server
 * holds after the UI has acted. Each test logs in a fresh user where it needs one, opens a screen
 * by intent or as a ContentActivity page, and then polls with runUntil, because the screens fill
 * in asynchronously. The @Before step runs ahead of every screen: it reports external storage as
 * mounted, grants the microphone and resets PublishContentManager's static instance. The tall
 * screen qualifier lets list views lay out rows far down, so texts() and clickRow can reach them.
 */
package com.telratec.m.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.photoselector.model.PhotoModel;
import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.activity.ContentEditActivity;
import com.telratec.m.activity.EditUserInfoActivity;
import com.telratec.m.activity.ImageCutActivity;
import com.telratec.m.activity.MainActivity;
import com.telratec.m.activity.PhotoActivity;
import com.telratec.m.activity.ScreenTest;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.business.PublishContentManager;
import com.telratec.m.dao.DraftDataDBHelper;
import com.telratec.m.data.SNSData;
import com.telratec.m.media.audia.MediaRecorder4Audia;
import com.telratec.m.model.ModeContext;
import com.telratec.m.model.ModeSNSChannel;
import com.telratec.m.model.ModeSNSTopic;
import com.telratec.m.model.ModeSNSUser;
import com.telratec.m.net.model.NetModelSNSSearchChannel;
import com.telratec.m.net.model.NetModelSNSShowChannel;
import com.telratec.m.net.model.NetModelSNSUser;
import com.telratec.m.net.model.NetModelSNSUserFeedList;
import com.telratec.m.net.model.NetModelSNSUserList;
import com.telratec.m.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The community jobs through their screens, against the backend stand-in; a tall screen so the
 * lists lay out all their rows.
 */
@Config(qualifiers = "w400dp-h3000dp")
public class CommunityJobTest extends ScreenTest {

    @Before
    public void aDeviceWithStorageAndMicrophone() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The microphone grant lets the voice-recording test start the recorder on touch-down
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // PublishContentManager lives as long as the app's process, and each test is a new process
        setStatic(PublishContentManager.class, "instance", null);
    }

    /** The community tab shows hot channels and feeds; search finds a channel and opens it. */
    @Test
    public void communityHomeSearchesAndOpensAChannel() {
        String token = loginNewUser();
        // The nanoTime suffix makes the feed text unique, so the check below can only match the
        // feed created here.
        String text = "新鲜事 " + System.nanoTime();
        // The feed is created through the API with the user's token and before the logout. The
        // home tab has to find it in its own public list.
        ok(call(x -> SNSData.createFeed(1, "2", text, null, token, x)));
        // After the logout, the community tab is opened without any account.
        AccountHelper.logOut();
        // The "tabId" extra of 2 makes MainActivity start on the community tab.
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tabId", 2);
        MainActivity main = open(MainActivity.class, tab);
        View home = fragment(main, FragmentCommunityHome.class).getView();
        // Waits for both a seeded hot channel and the fresh feed, since either can appear first.
        runUntil("hot channels and the latest feed", () -> texts(home).contains("仙侠玩家的聚集地") && texts(home).contains(text));

        home.findViewById(R.id.search).performClick();
        // The search button starts a ContentActivity hosting the search fragment. That started
        // intent is opened here as a real activity.
        ContentActivity search = open(ContentActivity.class, startedPage(FragmentChannelSearch.class));
        View page = fragment(search, FragmentChannelSearch.class).getView();
        EditText box = (EditText) page.findViewById(R.id.edittext);
        // The box is focused before text is set, as it would be while a user types.
        box.requestFocus();
        box.setText("截图");
        View results = page.findViewById(R.id.pull_refresh_listview);
        // Results come from the server as the text changes, so they are polled.
        runUntil("the search result", () -> texts(results).contains("截图大赛"));
        // The chosen result replaces the search fragment inside the same ContentActivity. That is
        // why the channel fragment is then looked up on the search activity.
        clickRow(results, "截图大赛");

        View channel = fragment(search, FragmentChannel.class).getView();
        runUntil("the channel", () -> texts(channel).contains("游戏里的好风景"));
        // The channel page titles itself with the channel's name.
        assertEquals("截图大赛", text(channel, R.id.top_title_text));
    }

    /** Each hot-group tab lists the users of its own group only. */
    @Test
    public void eachHotGroupTabListsItsOwnUsers() {
        // FragmentSNSHotGroup takes no argument. Its tabs are child fragments of its pager.
        Fragment groups = fragment(page(FragmentSNSHotGroup.class, null), FragmentSNSHotGroup.class);
        // tab() gives null until the pager has made a page, so this keeps polling until both pages
        // exist and have filled in.
        runUntil("both group tabs", () -> texts(tab(groups, 0)).contains("社区小编") && texts(tab(groups, 1)).contains("云中客"));
        // The tab's texts are the failure message, so a failure shows what the tab actually
        // listed.
        assertFalse(texts(tab(groups, 0)).toString(), texts(tab(groups, 0)).contains("云中客"));
        assertFalse(texts(tab(groups, 1)).toString(), texts(tab(groups, 1)).contains("社区小编"));
    }

    /** A channel's page, as the community opens it with the channel. */
    private static View channel(String id, String title) {
        ModeSNSChannel c = new ModeSNSChannel();
        c.channel_id = id;
        c.title = title;
        // Only the id and the title are set, the two fields the channel page is opened with here.
        return fragment(page(FragmentChannel.class, c), FragmentChannel.class).getView();
    }

    /** A channel shows its feeds, is bookmarked and unbookmarked, and its link is shared. */
    @Test
    public void aChannelIsBrowsedBookmarkedAndShared() {
        loginNewUser();
        View page = channel("1", "云海仙踪");
        runUntil("the channel's feeds", () -> texts(page).contains("新手求带，青云峰服务器有没有一起的？"));

        TextView love = (TextView) page.findViewById(R.id.love_icon);
        love.performClick();
        // Waits until the button has a click listener again. The test uses this as the sign that
        // the bookmark request has come back.
        runUntil("the bookmark", love::hasOnClickListeners);
        assertEquals("已收藏", love.getText().toString());
        // The server's own bookmark list is read back, so the check does not rest on the label
        // alone.
        NetModelSNSSearchChannel marked = ok(call(x -> SNSData.getUserBookMarkList(1, 1, 1, NetModelSNSSearchChannel.class, x)));
        assertEquals("1", marked.data.list.get(0).channel_id);
        // A second click on the same button removes the bookmark.
        love.performClick();
        runUntil("the bookmark taken back", love::hasOnClickListeners);
        assertEquals("+收藏", love.getText().toString());

        page.findViewById(R.id.share).performClick();
        // The share button opens a popup. Its "copy link" row is clicked next.
        runUntil("the share panel", () -> texts(popup()).contains("复制链接"));
        click(popup(), "复制链接");
        ClipboardManager clip = (ClipboardManager) page.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is built from the share type "channel" and the channel id 1.
        assertEquals("http://community.example/share?type=channel&id=1", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** A new channel gets a cropped gallery picture as its icon, uploaded before the channel is made. */
    @Test
    public void aChannelIsCreatedWithAnIconFromTheGallery() throws Exception {
        loginNewUser();
        // The remainder keeps the suffix to at most six digits; for example, a nanoTime of
        // 123456789012 gives 789012.
        String name = "新频道" + System.nanoTime() % 1000000;
        // The string argument is passed to the create page.
        ContentActivity a = page(FragmentChannelCreate.class, name); // the keyword a search found nothing for
        View page = fragment(a, FragmentChannelCreate.class).getView();
        ((EditText) page.findViewById(R.id.desc)).setText("一起来玩");
        page.findViewById(R.id.channel_type_ll).performClick();
        runUntil("the categories", () -> texts(popup()).contains("兴趣"));
        clickRow(popup().findViewById(R.id.listview), "兴趣");

        page.findViewById(R.id.head_ll).performClick();
        // The picture-source dialog offers the camera and the album; the album is chosen.
        clickInDialog("相册");
        // Picking from the album is expected to be an ACTION_GET_CONTENT request for a result.
        ShadowActivity.IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        // The album answers with a file Uri of a freshly written PNG.
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        // Once the album result arrives, the page starts the crop screen for a result.
        ShadowActivity.IntentForResult cut = shadowOf(a).getNextStartedActivityForResult();
        ImageCutActivity cutter = open(ImageCutActivity.class, cut.intent);
        // Idles so the cropper loads the picture before OK is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        cutter.findViewById(R.id.ok).performClick();
        assertTrue(cutter.isFinishing());
        // The cropper's result code and intent are forwarded by hand, as Robolectric does not
        // return them on its own.
        shadowOf(a).receiveResult(cut.intent, shadowOf(cutter).getResultCode(), shadowOf(cutter).getResultIntent());

        // Creating replaces the create form with the new channel's page in the same activity.
        page.findViewById(R.id.create).performClick();
        View channel = fragment(a, FragmentChannel.class).getView();
        assertEquals(name, text(channel, R.id.top_title_text));
        // The server's interest-category hot list is searched to find the new channel.
        NetModelSNSSearchChannel interests = ok(call(x -> SNSData.showCategoryHotChannelList(1, 1, "3", x)));
        ModeSNSChannel made = null;
        // The loop keeps the last channel whose title matches, and null when none does.
        for (ModeSNSChannel m : interests.data.list) {
            made = name.equals(m.title) ? m : made;
        }
        assertNotNull(made);
        // A thumb at the icon host shows that the cropped picture was uploaded and its URL was
        // sent with the create call. The thumb itself is the failure message.
        assertTrue(made.thumb, made.thumb.startsWith("http://icons.example/"));
    }

    /** One's own feed is read, liked and unliked, replied to and deleted. */
    @Test
    public void aFeedIsReadLikedRepliedToAndDeleted() {
        String token = loginNewUser();
        // The uid is needed to list this user's own feeds on the next calls.
        String uid = AccountHelper.getAccountInfo().getId();
        String text = "我的新帖 " + System.nanoTime();
        ok(call(x -> SNSData.createFeed(1, "3", text, null, token, x)));
        // The newest of this user's feeds is expected first, so get(0) is the feed just created.
        NetModelSNSUserFeedList mine = ok(call(x -> SNSData.userFeedList(2, 1, 10, uid, token, x)));
        ModeSNSTopic feed = mine.data.list.get(0);
        ContentActivity a = page(FragmentTopic.class, feed);
        Fragment topic = fragment(a, FragmentTopic.class);
        runUntil("the feed", () -> texts(topic.getView()).contains(text));
        // The like button, reply box and send button sit in a separate input fragment in the same
        // activity as the topic.
        View bar = fragment(a, FragmentInputMain.class).getView();
        TextView like = (TextView) bar.findViewById(R.id.like);
        like.performClick();
        // A fresh feed starts at zero likes, so the count reads 1 after the like and 0 after it is
        // taken back.
        runUntil("the like", () -> "1".equals(like.getText().toString()));
        like.performClick();
        runUntil("the like taken back", () -> "0".equals(like.getText().toString()));

        ((EditText) bar.findViewById(R.id.editEmojicon)).setText("沙发");
        // The reply is sent, and then the topic's own list is polled until it shows the reply.
        bar.findViewById(R.id.send).performClick();
        runUntil("the reply", () -> texts(topic.getView()).contains("沙发"));

        topic.getView().findViewById(R.id.option).performClick();
        runUntil("the share panel", () -> texts(popup()).contains("删除帖子"));
        click(popup(), "删除帖子");
        // The delete choice asks for confirmation in a dialog whose OK button is pressed here.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        runUntil("the page to close", a::isFinishing);
        // Once the feed is deleted, the server answers a read of it with an error carrying the
        // deleted-feed message.
        assertEquals("该动态已被删除", error(call(x -> SNSData.showFeed(3, 1, 0, feed.feed_id, token, x))).getMessage());
    }

    /** A long press on someone's feed offers the report, which needs a reason. */
    @Test
    public void aFeedIsReportedWithAReason() {
        loginNewUser();
        ModeSNSTopic feed = new ModeSNSTopic();
        // Feed 4 is a seeded feed by another user. Only its id is set, and the page loads the
        // rest.
        feed.feed_id = "4";
        ContentActivity a = page(FragmentTopic.class, feed);
        View page = fragment(a, FragmentTopic.class).getView();
        runUntil("the feed", () -> texts(page).contains("周末做了红烧肉。"));
        // The long press goes on the view showing the feed's text. It opens a dialog with a report
        // choice.
        find(page, "周末做了红烧肉。").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.report).performClick();

        ContentActivity report = open(ContentActivity.class, startedPage(FragmentReport.class));
        View form = fragment(report, FragmentReport.class).getView();
        // An empty reason is refused at once with a toast, without polling, so the check runs
        // locally before any request.
        form.findViewById(R.id.create).performClick();
        assertEquals("请输入内容", toast());
        ((EditText) form.findViewById(R.id.text)).setText("广告");
        form.findViewById(R.id.create).performClick();
        // A report with a reason closes the form once the server accepts it.
        runUntil("the report", report::isFinishing);
        assertEquals("举报成功", toast());
    }

    /** A feed with text, a photo and a voice clip is posted from its channel and shows there. */
    @Test
    public void aFeedWithTextPhotoAndVoiceIsPostedToAChannel() throws Exception {
        String token = loginNewUser();
        // Channel 4 is the seeded screenshot channel. The new post is expected to appear on this
        // same page.
        View channel = channel("4", "截图大赛");
        runUntil("the channel", () -> texts(channel).contains("游戏里的好风景"));
        // The channel page's option button starts the post editor.
        channel.findViewById(R.id.option).performClick();
        ContentEditActivity editor = open(ContentEditActivity.class, started(ContentEditActivity.class));
        assertEquals("发布帖子", text(editor.getWindow().getDecorView(), R.id.top_title_text));
        String text = "晒图 " + System.nanoTime();
        ((EditText) editor.findViewById(R.id.editEmojicon)).setText(text);

        editor.findViewById(R.id.selector_photo).performClick();
        // The photo fragment appears inside the editor after the photo selector is clicked.
        AdapterView<?> photos = (AdapterView<?>) fragment(editor, FragmentInputPhoto.class).getView().findViewById(R.id.list);
        runUntil("the add cell", () -> photos.getChildCount() > 0);
        // The first cell of the photo grid is the add cell; clicking it starts the photo picker
        // for a result.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        ArrayList<PhotoModel> picked = new ArrayList<>();
        picked.add(new PhotoModel(picture().getPath()));
        // The picker's answer is a "photos" extra holding one PhotoModel for the generated PNG.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("photos", picked));
        // The count badge confirms the editor took the picked photo.
        assertEquals("1", text(editor.getWindow().getDecorView(), R.id.selector_photo_count));

        editor.findViewById(R.id.selector_sound).performClick();
        View mic = fragment(editor, FragmentInputSoundBySystem.class).getView().findViewById(R.id.option);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // the host's recorder writes nothing: put three seconds of "sound" where the app records
        Field recorder = MediaRecorder4Audia.class.getDeclaredField("mMediaRecorder");
        // mMediaRecorder is private in the MediaRecorder4Audia singleton. It is read so the shadow
        // can report where the recorder writes.
        recorder.setAccessible(true);
        // 300 zero bytes are written at that path, so the stopped recording leaves a non-empty
        // file.
        Files.write(Paths.get(shadowOf((MediaRecorder) recorder.get(MediaRecorder4Audia.getInstance())).getOutputPath()), new byte[300]);
        // The main looper's clock moves three seconds, so the press lasts that long by the app's
        // clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The sound count badge becomes visible only when the recording was kept.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.selector_sound_count).getVisibility());

        editor.findViewById(R.id.top_right_text).performClick();
        // The editor closes at once on publish. The upload and the post then go on in the
        // background, which the next line waits for.
        assertTrue(editor.isFinishing());
        runUntil("the new feed in its channel", () -> texts(channel).contains(text));
        NetModelSNSShowChannel shown = ok(call(x -> SNSData.showChannel(1, 1, 0, "4", token, x)));
        // The newest feed in the channel is expected first and must carry one image and one sound.
        ModeSNSTopic posted = shown.data.feed_list.get(0);
        assertEquals(text, posted.feed_content);
        assertEquals(1, posted.attach_resources.image.size());
        assertEquals(1, posted.attach_resources.sound.size());
    }

    /** A feed's picture opens full screen; saving it before it is on disk leaves the viewer open. */
    @Test
    public void aFeedsPictureIsSavedFromTheViewer() {
        loginNewUser();
        View channel = channel("4", "截图大赛");
        runUntil("the feed", () -> texts(channel).contains("雪山日落，分享一张截图。"));
        View row = find(channel, "雪山日落，分享一张截图。");
        // Walks up from the text view until it reaches the ancestor holding the image grid, which
        // is this feed's row.
        while (row.findViewById(R.id.image_gridview) == null) {
            row = (View) row.getParent();
        }
        // The first picture of that feed opens the full-screen viewer.
        clickRow((AdapterView<?>) row.findViewById(R.id.image_gridview), 0);
        PhotoActivity photo = open(PhotoActivity.class, started(PhotoActivity.class));
        photo.findViewById(R.id.option).performClick();
        // Saving is asked for before the picture has been downloaded to disk.
        click(popup(), "保存图片");
        assertFalse(photo.isFinishing());
    }

    /** An empty post is refused; a post the server refuses and one left half-written become drafts. */
    @Test
    public void unsentFeedsBecomeDraftsThatReopen() {
        loginNewUser();
        // The editor as a channel's publish button opens it, for a channel the server no longer
        // has.
        ContentEditActivity refused = editor("999"); // a channel that is gone
        refused.findViewById(R.id.top_right_text).performClick();
        // A post with no text is refused with a toast, and the editor stays open.
        assertEquals("帖子内容不能为空哦~", toast());
        ((EditText) refused.findViewById(R.id.editEmojicon)).setText("发不出去");
        refused.findViewById(R.id.top_right_text).performClick();
        // A post the server refuses still closes the editor. The later drafts list shows that it
        // was kept as a draft.
        assertTrue(refused.isFinishing());

        ContentEditActivity unfinished = editor("3");
        ((EditText) unfinished.findViewById(R.id.editEmojicon)).setText("还没写完");
        // Back with unsent text asks whether to save; the save-and-exit choice keeps the text as a
        // draft.
        unfinished.onBackPressed();
        clickInDialog("保存退出");
        assertTrue(unfinished.isFinishing());

        // The string is the page title passed in.
        ContentActivity a = page(FragmentDraft.class, "草稿箱"); // as the My tab opens it
        View drafts = fragment(a, FragmentDraft.class).getView();
        runUntil("both drafts", () -> texts(drafts).contains("发不出去") && texts(drafts).contains("还没写完"));
        // Clicking a draft reopens the editor with the draft's text.
        clickRow(drafts.findViewById(R.id.pull_refresh_listview), "还没写完");
        ContentEditActivity reopened = open(ContentEditActivity.class, started(ContentEditActivity.class));
        assertEquals("还没写完", text(reopened.getWindow().getDecorView(), R.id.editEmojicon));

        // deleted in edit mode: one checked draft, then all that are left
        drafts.findViewById(R.id.top_right_text).performClick();
        // In edit mode a row click checks the draft instead of opening it.
        clickRow(drafts.findViewById(R.id.pull_refresh_listview), "发不出去");
        drafts.findViewById(R.id.delete).performClick();
        clickInDialog("确定");
        // This button is used to check all the drafts that are left before the second delete.
        drafts.findViewById(R.id.top_left_text).performClick();
        drafts.findViewById(R.id.delete).performClick();
        clickInDialog("确定");
        runUntil("no drafts", () -> !texts(drafts).contains("还没写完"));
        // The draft table is queried directly, so the check does not rest only on the list's rows.
        assertEquals(0, DraftDataDBHelper.getInstance(a).getDraftCount(AccountHelper.getAccount()));
    }

    /** A user's page counts follows and fans apart; following her lists me among her fans; her feeds list. */
    @Test
    public void aUserIsFollowedAndHerFansAndFeedsAreListed() {
        loginNewUser();
        String me = AccountHelper.getAccountInfo().getUser().uname;
        ModeSNSUser editor = new ModeSNSUser();
        // User 1004 is a seeded account that is not the logged-in user, so her page shows a follow
        // button.
        editor.uid = "1004";
        editor.uname = "社区小编";
        ContentActivity a = page(FragmentUser.class, editor);
        View page = fragment(a, FragmentUser.class).getView();
        TextView follow = (TextView) page.findViewById(R.id.follow);
        // The follow button appears only once her profile has loaded.
        runUntil("her profile", () -> follow.getVisibility() == View.VISIBLE);
        NetModelSNSUserList follows = ok(call(x -> SNSData.userFollowList(1, "1004", 1, x)));
        NetModelSNSUserList fans = ok(call(x -> SNSData.userFansList(2, "1004", 1, x)));
        // The counts on the page are compared with the server's totals instead of fixed numbers,
        // so seeded follows stay out of the check.
        assertEquals("" + follows.data.total, text(page, R.id.follow_count));
        assertEquals("" + fans.data.total, text(page, R.id.fans_count));
        assertEquals("她的帖子", text(page, R.id.feed_title));

        assertEquals("+关注", follow.getText().toString());
        follow.performClick();
        runUntil("the follow", () -> "√已关注".equals(follow.getText().toString()));
        // The fans row opens the fans list as a fragment in the same activity.
        page.findViewById(R.id.fans_ll).performClick();
        View fansPage = fragment(a, FragmentSNSFansList.class).getView();
        runUntil("me among her fans", () -> texts(fansPage).contains(me));

        // Back pops the fans list, so the user page's own views can be clicked again.
        a.onBackPressed();
        // The feed title opens the full list of her feeds.
        page.findViewById(R.id.feed_title).performClick();
        View feeds = fragment(a, FragmentTopicMore.class).getView();
        runUntil("her feeds", () -> texts(feeds).contains("【公告】社区版规更新，请大家文明发言。"));
    }

    /** The profile editor saves a new nickname and birthday, which come back as the app reads them. */
    @Test
    public void theProfileIsEditedWithANewNameAndBirthday() {
        String token = loginNewUser();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EditUserInfoActivity.class)
                .putExtra(EditUserInfoActivity.KEY_INFO, AccountHelper.getAccountInfo());
        EditUserInfoActivity edit = open(EditUserInfoActivity.class, i);
        View rows = edit.findViewById(R.id.listview);
        runUntil("the rows", () -> texts(rows).contains("生日"));
        click(rows, "生日");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so a month of 2 is March and the row shows
        // 2000-03-05.
        picker.getDatePicker().updateDate(2000, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the list redraws with the picked date.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(rows).toString(), texts(rows).contains("2000-03-05"));
        ((EditText) rows.findViewById(R.id.account_info_edittext)).setText("改过的名字");
        // the rows are drawn again (as when the keyboard comes up): what was typed and picked stays
        ((ListView) rows).invalidateViews();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(rows).toString(), texts(rows).contains("2000-03-05"));
        edit.findViewById(R.id.save).performClick();
        runUntil("the save", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // An empty uid asks for the logged-in user's own record.
        NetModelSNSUser saved = ok(call(x -> SNSData.userInfo(1, "", token, x)));
        assertEquals("改过的名字", saved.data.uname);
        // birth is stored in seconds, so it is multiplied by 1000 to milliseconds and then
        // formatted in the default locale and time zone.
        assertEquals("2000-03-05", DateUtils.formatDate(Long.parseLong(saved.data.birth) * 1000,
                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())));
    }

    // ---- driving the screens ----

    /** A page of FragmentSNSHotGroup's pager. */
    static View tab(Fragment groups, int index) {
        List<Fragment> pages = groups.getChildFragmentManager().getFragments();
        // Returns null while the pager has not yet made the page at that index, instead of
        // throwing, so callers can keep polling.
        return pages.size() > index ? pages.get(index).getView() : null;
    }

    /** The post editor as a channel's publish button opens it. */
    static ContentEditActivity editor(String channelId) {
        ModeContext post = new ModeContext();
        // A random id gives each editor opened in one test its own ModeContext, as a new post from
        // a channel would have.
        post.id = UUID.randomUUID().toString();
        post.channelId = channelId;
        return open(ContentEditActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContentEditActivity.class)
                .putExtra(ContentEditActivity.TITLE, "发布帖子").putExtra(ContentEditActivity.DATA, post));
    }

    /** A picture in the gallery. */
    static File picture() throws Exception {
        // A 120 by 90 picture filled with one colour. It is small and decodes as a real PNG for
        // the cropper, the uploader and the photo picker.
        Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(40, 120, 200));
        // The nanoTime in the name keeps every call's file separate in the cache directory.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery-" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The quality of 100 has no effect on PNG, which is lossless.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
