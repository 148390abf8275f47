/*
 * Checks SNSData against the server. A new feed shows in its channel, and its comment, like and
 * bookmark appear when the feed is shown. Following a user puts the follower in that user's fan
 * list, and a check-in counts only once a day. An image uploaded with an SNS upload token can be
 * attached to a feed. Failed requests carry the server's messages. Most calls take the token that
 * login returns, while UserBookMark, followUser, userCheckIn and the list calls get none and run
 * with the login saved in AccountHelper.
 */
package com.telratec.m.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadManager;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.model.FeedAttachModel;
import com.telratec.m.model.FeedAttaches;
import com.telratec.m.model.UploadMultiTokenResp;
import com.telratec.m.model.ModeSNSTopic;
import com.telratec.m.model.ModeSNSTopicComment;
import com.telratec.m.model.ModeSNSUser;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSFollow;
import com.telratec.m.net.model.NetModelSNSShowChannel;
import com.telratec.m.net.model.NetModelSNSShowFeed;
import com.telratec.m.net.model.NetModelSNSUserCheckIn;
import com.telratec.m.net.model.NetModelSNSUserFeedList;
import com.telratec.m.net.model.NetModelSNSUserList;

import org.json.JSONObject;
import org.junit.Test;

public class SNSDataTest extends StandInTest {

    @Test
    public void aPostedFeedShowsInItsChannelWithItsCommentsLikesAndBookmark() {
        String token = login("player01", "pass1234");
        // Text unique to this run lets the first feed of channel 3 be recognised as the one just
        // posted.
        String text = "测试动态 " + System.nanoTime();
        ok(call(a -> SNSData.createFeed(1, "3", text, null, token, a)));

        NetModelSNSShowChannel channel = ok(call(a -> SNSData.showChannel(2, 1, 0, "3", token, a)));
        ModeSNSTopic feed = channel.data.feed_list.get(0);
        assertEquals(text, feed.feed_content);
        assertEquals("1001", feed.user_info.uid);
        assertEquals("今天吃什么", feed.channel_info.title);

        // The comment, like and bookmark all target the feed_id read back from the channel, not a
        // value guessed in advance.
        ok(call(a -> SNSData.createComment(3, feed.feed_id, "写得好", null, null, token, a)));
        ok(call(a -> SNSData.diggFeed(4, feed.feed_id, token, a)));
        // UserBookMark gets no token argument, so it runs with the login saved by login above.
        ok(call(a -> SNSData.UserBookMark(5, 2, feed.feed_id, a)));
        NetModelSNSShowFeed shown = ok(call(a -> SNSData.showFeed(6, 1, 0, feed.feed_id, token, a)));
        // One comment is expected because the feed was created in this run and commented on once.
        assertEquals(1, shown.data.comment_all_count);
        assertEquals(1, shown.data.is_digg);
        assertEquals(1, shown.data.is_mark);
        ModeSNSTopicComment comment = shown.data.comment_data.get(0);
        assertEquals("写得好", comment.content);

        // The bookmark list is expected to show the new feed first.
        NetModelSNSUserFeedList marked = ok(call(a -> SNSData.getUserBookMarkList(7, 2, 1, NetModelSNSUserFeedList.class, a)));
        assertEquals(feed.feed_id, marked.data.list.get(0).feed_id);
    }

    @Test
    public void aFollowMakesTheFanListAndACheckInCountsOncePerDay() {
        // A user the server has never seen starts with no follows and no check-in today, so both
        // counts below start from zero.
        loginNewUser();
        String me = AccountHelper.getAccountInfo().getId();
        NetModelSNSFollow follow = ok(call(a -> SNSData.followUser(1, "1002", a)));
        assertTrue(follow.data.is_follow > 0);
        NetModelSNSUserList fans = ok(call(a -> SNSData.userFansList(2, "1002", 1, a)));
        boolean found = false;
        // The fan list may also hold other users, so it is searched for this user's own id.
        for (ModeSNSUser u : fans.data.list) {
            found |= me.equals(u.uid);
        }
        assertTrue(found);

        NetModelSNSUserCheckIn checkIn = ok(call(a -> SNSData.userCheckIn(3, a)));
        // A first check-in gives one consecutive day; a second one on the same day is refused.
        assertEquals(1, checkIn.data.check_in_con_day_num);
        assertEquals("今天已经签到过了", error(call(a -> SNSData.userCheckIn(4, a))).getMessage());
    }

    @Test
    public void anImageUploadedWithTheSnsTokenIsAttachedToAFeed() throws Exception {
        String token = login("player01", "pass1234");
        // Asks for upload tokens for one file; poll takes that single token from the returned
        // queue.
        UploadMultiTokenResp tokens = ok(call(a -> SNSData.getMulitUploadToken(1, token, 1, UploadMultiTokenResp.class, a)));
        final JSONObject[] uploaded = new JSONObject[1];
        final ResponseInfo[] info = new ResponseInfo[1];
        // No key is given, so the key the file was stored under is read from the response.
        new UploadManager().put(new byte[]{1, 2, 3}, null, tokens.getData().getToken().poll(), (key, i, response) -> {
            info[0] = i;
            uploaded[0] = response;
        }, null);
        // Up to 2000 rounds of 10 ms, about twenty seconds, for the upload callback to run on the
        // main looper.
        for (int n = 0; n < 2000 && info[0] == null; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The ResponseInfo is the failure message, so a failed upload shows what went wrong.
        assertTrue(String.valueOf(info[0]), info[0] != null && info[0].isOK());

        FeedAttachModel image = new FeedAttachModel();
        image.setSaveName(uploaded[0].getString("key"));
        // The attachment's url is expected to be savePath followed by saveName, as the check at
        // the end shows.
        image.setSavePath("http://media.example/");
        image.setMimeType("image/jpeg");
        FeedAttaches attaches = new FeedAttaches();
        attaches.addImageAttach(image);
        // An empty text with only an image attachment, serialised with Gson, is posted to channel
        // 4.
        ok(call(a -> SNSData.createFeed(2, "4", "", new Gson().toJson(attaches), token, a)));
        NetModelSNSShowChannel channel = ok(call(a -> SNSData.showChannel(3, 1, 0, "4", token, a)));
        assertEquals("http://media.example/" + uploaded[0].getString("key"),
                channel.data.feed_list.get(0).attach_resources.image.get(0).url);
    }

    @Test
    public void anEmptyCommentGetsTheServersMessage() {
        String token = login("player01", "pass1234");
        // Empty content gets the server's message through onError, not a client-side check.
        XSJNetError e = error(call(a -> SNSData.createComment(1, "2", "", null, null, token, a)));
        assertEquals("评论内容不能为空", e.getMessage());
    }

    @Test
    public void anUnknownTokenIsTheExpiredLoginMessage() {
        // The server answers a token it does not know with code -90001 and its expired-login
        // message.
        XSJNetError e = error(call(a -> SNSData.userInfo(1, "", "no-such-token", a)));
        assertEquals(-90001, e.getCode());
        assertEquals("您的登入状态已过期，请重新登录！", e.getMessage());
    }
}
