// The stand-in's community API (community.example index.php?app=api&mod=XsjApp|XsjAppFollow|XsjAppCredit|
// XsjAppTask|XsjAppArActivity|GameServer|VersionReport&act=...) and the danmaku API: users, channels, feeds,
// comments, likes, follows, bookmarks, reports, tasks, check-ins, AR awards and game servers. Replies carry
// "code" > 0 on success and code <= 0 with "msg" on a refused request, as the app's SNSAPI.parseBase reads.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import static standin.Store.copy;
import static standin.Store.num;
import static standin.Store.str;

final class Community {

    private final Store db;
    private final Random random = new Random();

    Community(Store db) {
        this.db = db;
    }

    /** Thrown by a handler to answer with an error code and message. */
    static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("msg", "ok");
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    StandIn.Reply handle(StandIn.Req r) {
        String act = r.get("act", "");
        try {
            return StandIn.Reply.json(act(act, r));
        } catch (Refused e) {
            return StandIn.Reply.json(fail(e.code, e.getMessage()));
        }
    }

    /** The uid of the caller's _token; null when there is none; an unknown token is refused. */
    private String viewer(StandIn.Req r) {
        String t = r.get("_token");
        if (t == null || t.isEmpty()) {
            return null;
        }
        JsonObject a = db.accountByToken(t, "tk");
        if (a == null) {
            throw new Refused(-90001, "登录已过期");
        }
        return str(a, "uid");
    }

    private String login(StandIn.Req r) {
        String uid = viewer(r);
        if (uid == null) {
            throw new Refused(0, "请先登录");
        }
        return uid;
    }

    private static String need(StandIn.Req r, String key, String what) {
        String v = r.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw new Refused(0, what + "不能为空");
        }
        return v.trim();
    }

    private JsonObject act(String act, StandIn.Req r) {
        String me;
        switch (act) {
            // ---- configuration and uploads ----
            case "get_config":
                return ok(db.obj("config"));
            case "get_recommend_activity":
                return ok(db.obj("recommend_activity"));
            case "request_qiniu_upload_token": {
                JsonObject d = new JsonObject();
                d.addProperty("token", Portal.uploadToken(r.get("bucket", "bucket"), r.get("policy")));
                return ok(d);
            }
            case "request_multi_qiniu_upload_token": {
                JsonArray tokens = new JsonArray();
                for (int i = Math.max(1, r.num("num", 1)); i > 0; i--) {
                    tokens.add(Portal.uploadToken(r.get("bucket", "bucket"), r.get("policy")));
                }
                JsonObject d = new JsonObject();
                d.add("token", tokens);
                return ok(d);
            }
            case "report": // VersionReport
                need(r, "uuid", "uuid");
                db.add("version_reports", null, params(r));
                return ok(null);

            // ---- users and follows ----
            case "user_info": {
                me = viewer(r);
                String uid = r.get("uid", me);
                JsonObject u = user(uid, me);
                if (u == null) {
                    throw new Refused(0, "用户不存在");
                }
                JsonArray feeds = new JsonArray();
                for (JsonObject f : feedsOf(x -> uid.equals(str(x, "uid")))) {
                    if (feeds.size() < 3) {
                        feeds.add(feed(f, me));
                    }
                }
                u.add("feed_list", feeds);
                return ok(u);
            }
            case "update_user_info": {
                me = login(r);
                JsonObject u = db.find("users", "uid", me);
                for (String k : new String[]{"avatar_url", "background_url", "birth", "sex", "uname"}) {
                    String v = r.get(k);
                    if (v != null && !v.isEmpty()) {
                        u.addProperty(k.equals("avatar_url") ? "avatar" : k, v);
                        if (k.equals("avatar_url")) {
                            u.addProperty("avatar_middle", v);
                        }
                    }
                }
                return ok(null);
            }
            case "hot_user_list": {
                me = viewer(r);
                String group = r.get("user_group_id", "0");
                List<JsonObject> users = db.where("users", u -> "0".equals(group) || inGroup(u, group));
                users.sort(Comparator.comparingInt((JsonObject u) -> -fans(str(u, "uid"))));
                return ok(userPage(users, r, me));
            }
            case "hot_group_list": {
                JsonObject d = new JsonObject();
                d.add("list", db.list("user_groups"));
                return ok(d);
            }
            case "user_follow_list":
            case "user_fans_list": {
                me = viewer(r);
                String uid = need(r, "uid", "uid");
                boolean fans = act.equals("user_fans_list");
                List<JsonObject> users = new ArrayList<>();
                for (JsonObject f : db.where("follows", x -> uid.equals(str(x, fans ? "follow_uid" : "uid")))) {
                    JsonObject u = db.find("users", "uid", str(f, fans ? "uid" : "follow_uid"));
                    if (u != null) {
                        users.add(u);
                    }
                }
                Collections.reverse(users); // the latest first
                return ok(userPage(users, r, me));
            }
            case "follow_user":
            case "un_follow_user": {
                me = login(r);
                String other = need(r, "follow_uid", "follow_uid");
                if (db.find("users", "uid", other) == null || other.equals(me)) {
                    throw new Refused(0, "不能关注该用户");
                }
                db.remove("follows", f -> me.equals(str(f, "uid")) && other.equals(str(f, "follow_uid")));
                if (act.equals("follow_user")) {
                    JsonObject f = new JsonObject();
                    f.addProperty("uid", me);
                    f.addProperty("follow_uid", other);
                    db.add("follows", null, f);
                }
                JsonObject d = new JsonObject();
                d.addProperty("is_follow", followState(me, other));
                progress(me, "follow_user", d);
                return ok(d);
            }
            case "follow_users": {
                me = login(r);
                JsonArray okList = new JsonArray(), bad = new JsonArray();
                for (String other : StandIn.split(r.get("follow_uids"))) {
                    JsonObject u = db.find("users", "uid", other);
                    if (u == null || other.equals(me)) {
                        JsonObject x = new JsonObject();
                        x.addProperty("uid", other);
                        bad.add(x);
                        continue;
                    }
                    if (followState(me, other) == 0) {
                        JsonObject f = new JsonObject();
                        f.addProperty("uid", me);
                        f.addProperty("follow_uid", other);
                        db.add("follows", null, f);
                    }
                    okList.add(user(other, me));
                }
                JsonObject d = new JsonObject();
                d.add("successlist", okList);
                d.add("errorlist", bad);
                return ok(d);
            }
            case "user_unread_notification_count": {
                me = login(r);
                JsonObject d = new JsonObject();
                d.addProperty("unreadCommentCount", receivedComments(me).size());
                d.addProperty("unreadDiggCount", receivedDiggs(me).size());
                return ok(d);
            }

            // ---- channels ----
            case "show_category_channel_list": {
                JsonObject d = new JsonObject();
                JsonArray cats = db.list("categories");
                d.addProperty("total", cats.size());
                d.add("list", cats);
                return ok(d);
            }
            case "search_recommend_channel":
            case "show_category_hot_channel_list":
            case "show_category_new_channel_list":
            case "search_channel":
            case "my_create_channel_list":
            case "my_join_channel_list": {
                me = viewer(r);
                String cat = r.get("category_id"), title = r.get("title", ""), uid = r.get("uid");
                Predicate<JsonObject> p;
                switch (act) {
                    case "search_channel":
                        p = c -> str(c, "title").contains(title) || String.valueOf(str(c, "description")).contains(title);
                        break;
                    case "my_create_channel_list":
                        p = c -> String.valueOf(uid).equals(str(c, "uid"));
                        break;
                    case "my_join_channel_list":
                        p = c -> joined(uid, str(c, "channel_id"));
                        break;
                    default:
                        p = c -> cat == null || cat.equals(str(c, "category_id"));
                }
                List<JsonObject> list = db.where("channels", p);
                if (act.equals("show_category_new_channel_list")) {
                    Collections.reverse(list);
                } else {
                    list.sort(Comparator.comparingInt((JsonObject c) -> -(num(c, "clicks") + 10 * feedCount(str(c, "channel_id")))));
                }
                JsonObject d = channelPage(list, r, me);
                d.addProperty("key_word", title);
                return ok(d);
            }
            case "create_channel": {
                me = login(r);
                String title = need(r, "title", "标签名称");
                if (db.find("channels", "title", title) != null) {
                    throw new Refused(0, "该标签已存在");
                }
                JsonObject c = new JsonObject();
                c.addProperty("title", title);
                c.addProperty("description", r.get("description", ""));
                c.addProperty("thumb", r.get("thumb_url", ""));
                c.addProperty("category_id", r.get("category_id", "1"));
                c.addProperty("uid", me);
                c.addProperty("clicks", 0);
                db.add("channels", "channel_id", c);
                JsonObject d = new JsonObject();
                d.addProperty("channel_id", num(c, "channel_id"));
                d.addProperty("title", title);
                return ok(d);
            }
            case "show_channel":
            case "recommend_feed_list": {
                me = viewer(r);
                String cid = need(r, "channel_id", "channel_id");
                JsonObject c = db.find("channels", "channel_id", cid);
                if (c == null) {
                    throw new Refused(0, "标签不存在");
                }
                c.addProperty("clicks", num(c, "clicks") + 1);
                int maxId = r.num("max_id", 0);
                List<JsonObject> feeds = feedsOf(f -> cid.equals(str(f, "channel_id"))
                        && (maxId <= 0 || num(f, "feed_id") <= maxId)
                        && (act.equals("show_channel") || num(f, "digg_count_seed") + diggs(str(f, "feed_id")) > 0 || num(f, "recommend") > 0));
                JsonObject d = new JsonObject();
                JsonArray top = new JsonArray(), notice = new JsonArray();
                for (JsonObject f : feeds) {
                    if (num(f, "tagType") == 1) {
                        top.add(feed(f, me));
                    } else if (num(f, "tagType") == 2) {
                        notice.add(feed(f, me));
                    }
                }
                d.add("top_list", top);
                d.add("announcement_list", notice);
                d.add("channel_info", channel(c, me));
                d.addProperty("allow_create_feed", 1);
                d.addProperty("max_id", feeds.isEmpty() ? 0 : num(feeds.get(0), "feed_id"));
                fillPage(d, "feed_list", "feed_list_total", feeds, r, f -> feed(f, me));
                return ok(d);
            }
            case "show_square_index_by_follow": {
                me = viewer(r);
                List<String> ids = StandIn.split(r.get("feed_id_list"));
                List<JsonObject> feeds = feedsOf(f -> ids.isEmpty() || ids.contains(str(f, "feed_id")));
                if (me != null) { // the followed users' feeds come first
                    String v = me;
                    feeds.sort(Comparator.comparingInt((JsonObject f) -> followState(v, str(f, "uid")) > 0 ? 0 : 1));
                }
                JsonObject d = new JsonObject();
                JsonArray hotList = new JsonArray();
                StringBuilder csv = new StringBuilder();
                for (JsonObject f : feeds) {
                    csv.append(csv.length() > 0 ? "," : "").append(str(f, "feed_id"));
                }
                d.addProperty("feed_id_list", csv.toString());
                List<JsonObject> hot = db.where("channels", c -> true);
                hot.sort(Comparator.comparingInt((JsonObject c) -> -feedCount(str(c, "channel_id"))));
                for (JsonObject c : hot.subList(0, Math.min(6, hot.size()))) {
                    hotList.add(channel(c, me));
                }
                d.add("hot_channel_list", hotList);
                fillPage(d, "feed_list", "feed_list_total", feeds, r, f -> feed(f, me));
                return ok(d);
            }

            // ---- feeds, comments, likes, shares, reports ----
            case "create_feed": {
                me = login(r);
                String cid = need(r, "channel_id", "标签");
                String content = r.get("content", "").trim();
                JsonObject attaches = attaches(r.get("feed_attaches"));
                if (content.isEmpty() && attaches.getAsJsonArray("image").size() == 0 && attaches.getAsJsonArray("sound").size() == 0) {
                    throw new Refused(0, "内容不能为空");
                }
                if (db.find("channels", "channel_id", cid) == null) {
                    throw new Refused(0, "标签不存在");
                }
                JsonObject f = new JsonObject();
                f.addProperty("uid", me);
                f.addProperty("channel_id", cid);
                f.addProperty("feed_content", content);
                f.addProperty("feed_type", attaches.getAsJsonArray("sound").size() > 0 ? 2 : attaches.getAsJsonArray("image").size() > 0 ? 1 : 0);
                f.addProperty("publish_time", now());
                f.addProperty("from", r.get("from", "2"));
                f.add("attach_resources", attaches);
                db.add("feeds", "feed_id", f);
                JsonObject d = new JsonObject();
                d.addProperty("feed_id", num(f, "feed_id"));
                progress(me, "create_feed", d);
                return ok(d);
            }
            case "show_feed": {
                me = viewer(r);
                String fid = need(r, "feed_id", "feed_id");
                JsonObject f = liveFeed(fid);
                JsonObject d = feed(f, me);
                List<JsonObject> cs = db.where("comments", c -> fid.equals(str(c, "feed_id")) && num(c, "is_del") == 0);
                if (r.num("comment_type", 0) == 1) { // hottest first
                    cs.sort(Comparator.comparingInt((JsonObject c) -> -commentDiggs(str(c, "comment_id"))));
                } else {
                    Collections.reverse(cs);
                }
                fillPage(d, "comment_data", "comment_data_total", cs, r, c -> comment(c, me));
                return ok(d);
            }
            case "delete_feed": {
                me = login(r);
                JsonObject f = liveFeed(need(r, "feed_id", "feed_id"));
                if (!me.equals(str(f, "uid"))) {
                    throw new Refused(0, "只能删除自己的内容");
                }
                f.addProperty("is_del", 1);
                return ok(null);
            }
            case "create_comment": {
                me = login(r);
                String fid = need(r, "feed_id", "feed_id");
                String content = r.get("content", "").trim();
                JsonObject attaches = attaches(r.get("comment_attaches"));
                if (content.isEmpty() && attaches.getAsJsonArray("image").size() == 0 && attaches.getAsJsonArray("sound").size() == 0) {
                    throw new Refused(0, "评论内容不能为空");
                }
                liveFeed(fid);
                JsonObject c = new JsonObject();
                c.addProperty("feed_id", fid);
                c.addProperty("uid", me);
                c.addProperty("content", content);
                c.addProperty("to_comment_id", r.get("to_comment_id", "0"));
                c.addProperty("ctime", now());
                c.addProperty("is_del", 0);
                c.add("attach_resources", attaches);
                db.add("comments", "comment_id", c);
                JsonObject d = new JsonObject();
                d.addProperty("comment_id", num(c, "comment_id"));
                progress(me, "create_comment", d);
                return ok(d);
            }
            case "delete_comment": {
                me = login(r);
                JsonObject c = db.find("comments", "comment_id", need(r, "comment_id", "comment_id"));
                if (c == null || num(c, "is_del") == 1) {
                    throw new Refused(0, "评论不存在");
                }
                if (!me.equals(str(c, "uid"))) {
                    throw new Refused(0, "只能删除自己的内容");
                }
                c.addProperty("is_del", 1);
                return ok(null);
            }
            case "digg_feed":
            case "digg_comment": {
                me = login(r);
                boolean feed = act.equals("digg_feed");
                String key = feed ? "feed_id" : "comment_id";
                String id = need(r, key, key);
                if (feed) {
                    liveFeed(id);
                } else if (db.find("comments", "comment_id", id) == null) {
                    throw new Refused(0, "评论不存在");
                }
                String kind = feed ? "diggs" : "comment_diggs";
                boolean liked = db.remove(kind, d -> me.equals(str(d, "uid")) && id.equals(str(d, key))) == 0;
                if (liked) {
                    JsonObject d = new JsonObject();
                    d.addProperty("uid", me);
                    d.addProperty(key, id);
                    d.addProperty("ctime", now());
                    db.add(kind, null, d);
                }
                JsonObject d = new JsonObject();
                progress(me, act, d);
                JsonObject reply = ok(d);
                reply.addProperty("code", liked ? 11 : 12); // 11 liked, 12 like taken back
                return reply;
            }
            case "share": {
                String type = r.get("object_type", "feed"), id = r.get("object_id", "");
                JsonObject s = new JsonObject();
                JsonObject share = db.obj("share");
                String title = str(share, "title"), content = str(share, "content");
                if (type.contains("feed") || type.equals("2")) {
                    JsonObject f = db.find("feeds", "feed_id", id);
                    content = f == null ? content : str(f, "feed_content");
                } else if (type.contains("channel") || type.equals("1")) {
                    JsonObject c = db.find("channels", "channel_id", id);
                    title = c == null ? title : str(c, "title");
                }
                s.addProperty("url", str(share, "url") + "?type=" + type + "&id=" + id);
                s.addProperty("title", title);
                s.addProperty("content", content);
                s.addProperty("image_url", str(share, "image_url"));
                JsonObject log = params(r);
                db.add("shares", null, log);
                return ok(s);
            }
            case "create_report": {
                me = login(r);
                need(r, "content", "举报内容");
                need(r, "object_id", "举报对象");
                JsonObject rep = params(r);
                rep.addProperty("uid", me);
                rep.addProperty("ctime", now());
                db.add("reports", "report_id", rep);
                return ok(null);
            }
            case "user_feed_list": {
                me = viewer(r);
                String uid = need(r, "uid", "uid");
                JsonObject d = new JsonObject();
                fillPage(d, "list", "total", feedsOf(f -> uid.equals(str(f, "uid"))), r, f -> feed(f, me));
                return ok(d);
            }
            case "collections_feed_list": {
                me = viewer(r);
                String uid = r.get("uid", me);
                JsonObject d = new JsonObject();
                fillPage(d, "list", "total", feedsOf(f -> marked(uid, 2, str(f, "feed_id"))), r, f -> feed(f, me));
                return ok(d);
            }
            case "receive_comment_list":
            case "send_comment_list":
            case "receive_digg_list":
            case "send_digg_list": {
                me = login(r);
                List<JsonObject> items = act.equals("receive_comment_list") ? receivedComments(me)
                        : act.equals("send_comment_list") ? db.where("comments", c -> me.equals(str(c, "uid")))
                        : act.equals("receive_digg_list") ? receivedDiggs(me)
                        : db.where("diggs", d -> me.equals(str(d, "uid")));
                Collections.reverse(items);
                JsonObject d = new JsonObject();
                fillPage(d, "list", "total", items, r, this::message);
                return ok(d);
            }
            case "user_bookmark": {
                me = login(r);
                int type = r.num("type", 2);
                boolean marked = false;
                for (String id : StandIn.split(need(r, "mark_id", "mark_id"))) {
                    marked = db.remove("bookmarks", b -> me.equals(str(b, "uid")) && num(b, "type") == type && id.equals(str(b, "mark_id"))) == 0;
                    if (marked) {
                        JsonObject b = new JsonObject();
                        b.addProperty("uid", me);
                        b.addProperty("type", type);
                        b.addProperty("mark_id", id);
                        db.add("bookmarks", null, b);
                    }
                }
                JsonObject d = new JsonObject();
                progress(me, "user_bookmark", d);
                JsonObject reply = ok(d);
                reply.addProperty("code", marked ? 13 : 14); // 13 bookmarked, 14 bookmark taken back
                return reply;
            }
            case "get_user_bookmark_list": {
                me = login(r);
                int type = r.num("type", 2);
                if (type == 1) {
                    return ok(channelPage(db.where("channels", c -> marked(me, 1, str(c, "channel_id"))), r, me));
                }
                JsonObject d = new JsonObject();
                fillPage(d, "list", "total", feedsOf(f -> marked(me, type, str(f, "feed_id"))), r, f -> feed(f, me));
                return ok(d);
            }

            // ---- credit, tasks and check-ins ----
            case "get_mall_token": { // a guest opens the mall too; data names the mall page, empty for its home
                me = viewer(r);
                JsonObject d = new JsonObject();
                String token = me == null ? "" : Store.token(me, "mall");
                d.addProperty("token", token);
                d.addProperty("credit", me == null ? 0 : credit(me));
                String page = r.get("data", "");
                d.addProperty("url", "http://community.example/mall/?token=" + token
                        + (page.isEmpty() ? "" : "&redirect=" + URLEncoder.encode(page, StandardCharsets.UTF_8)));
                return ok(d);
            }
            case "get_level_info":
            case "user_task_list":
                return ok(level(login(r)));
            case "user_credit_exp_list": {
                me = login(r);
                JsonObject d = level(me);
                d.addProperty("exp_month", exp(me));
                List<JsonObject> log = db.where("credit_log", x -> me.equals(str(x, "uid")));
                Collections.reverse(log);
                fillPage(d, "list", "list_total", log, r, Store::copy);
                return ok(d);
            }
            case "get_task_list":
            case "get_user_task_list":
            case "accept_task": {
                me = login(r);
                JsonObject d = new JsonObject();
                if (act.equals("accept_task")) {
                    JsonObject t = task(r.num("tid", 0));
                    JsonObject s = state(me, num(t, "tid"), true);
                    if (s.has("receive_time")) {
                        throw new Refused(0, "任务已领取");
                    }
                    s.addProperty("receive_time", now());
                    d.addProperty("source", str(t, "source"));
                }
                JsonArray period = new JsonArray(), once = new JsonArray();
                List<JsonObject> timed = new ArrayList<>();
                for (JsonObject t : db.where("tasks", x -> true)) {
                    int period1 = num(t, "period");
                    if (act.equals("get_user_task_list")) {
                        JsonObject s = state(me, num(t, "tid"), false);
                        if (s != null && s.has("receive_time")) { // the tasks taken with 领取
                            timed.add(t);
                        }
                    } else if (period1 == 1) {
                        period.add(taskInfo(t, me));
                    } else if (period1 == 0) {
                        once.add(taskInfo(t, me));
                    } else {
                        timed.add(t);
                    }
                }
                d.add("period", period);
                d.add("disposable", once);
                String v = me;
                fillPage(d, "list", "total", timed, r, t -> taskInfo(t, v));
                return ok(d);
            }
            case "finish_task": {
                me = login(r);
                JsonObject t = task(r.num("tid", 0));
                JsonObject s = state(me, num(t, "tid"), true);
                if (num(t, "period") == 2 && s.has("receive_time") && num(s, "status") == 0) { // its page was shared
                    s.addProperty("current_num", num(t, "num"));
                    s.addProperty("share_status", 1);
                    s.addProperty("share_num", num(s, "share_num") + 1);
                    s.addProperty("income_num", num(t, "credit"));
                }
                if (num(s, "current_num") < Math.max(1, num(t, "num"))) {
                    throw new Refused(0, "任务尚未完成");
                }
                if (num(s, "status") == 2) {
                    throw new Refused(0, "奖励已领取");
                }
                s.addProperty("status", 2);
                reward(me, t);
                return ok(null);
            }
            case "do_custom_task": {
                me = login(r);
                JsonObject d = new JsonObject();
                progress(me, need(r, "action", "action"), d);
                return ok(d);
            }
            case "update_receive_state": {
                me = login(r);
                for (JsonObject s : db.where("task_state", x -> v(x, me))) {
                    s.addProperty("received", 1);
                }
                return ok(null);
            }
            case "check_in": {
                me = login(r);
                String today = today();
                if (db.count("checkins", c -> me.equals(str(c, "uid")) && today.equals(str(c, "date"))) > 0) {
                    throw new Refused(0, "今天已经签到过了");
                }
                JsonObject c = new JsonObject();
                c.addProperty("uid", me);
                c.addProperty("date", today);
                db.add("checkins", null, c);
                int days = streak(me);
                JsonObject reward = db.obj("check_in");
                int exp = num(reward, "exp"), credit = num(reward, "credit");
                log(me, "每日签到", exp, credit);
                JsonObject d = new JsonObject();
                d.addProperty("check_in_con_day_num", days);
                d.addProperty("current_date", today);
                JsonArray tasks = new JsonArray();
                JsonObject note = new JsonObject();
                note.addProperty("tid", 0);
                note.addProperty("msg", "签到成功，已连续签到" + days + "天");
                note.addProperty("reward", "经验+" + exp + " 积分+" + credit);
                note.addProperty("notice_type", 2);
                note.addProperty("is_finish", 1);
                tasks.add(note);
                d.add("_task", tasks);
                progress(me, "check_in", d);
                return ok(d);
            }
            case "user_check_in_list": {
                me = viewer(r);
                String today = today();
                JsonObject d = new JsonObject();
                JsonArray days = new JsonArray();
                String month = today.substring(0, 8);
                for (JsonObject c : db.where("checkins", x -> v(x, me) && str(x, "date").startsWith(month))) {
                    days.add(Integer.parseInt(str(c, "date").substring(8)));
                }
                d.addProperty("check_in_con_day_num", me == null ? 0 : streak(me));
                d.add("check_in_con_list", db.obj("check_in").getAsJsonArray("con_list"));
                d.add("check_in_list", days);
                d.addProperty("current_date", today);
                d.addProperty("is_today_check_in", db.count("checkins", x -> v(x, me) && today.equals(str(x, "date"))) > 0);
                return ok(d);
            }

            // ---- AR activity ----
            case "get_location_list":
            case "get_lottery_award": {
                me = login(r);
                JsonObject at = new JsonObject();
                try {
                    at = JsonParser.parseString(r.get("data", "{}")).getAsJsonObject().getAsJsonObject("location");
                } catch (RuntimeException ignored) {
                }
                double lat = at == null ? 0 : num1(at, "latitude"), lng = at == null ? 0 : num1(at, "longitude");
                JsonArray list = new JsonArray();
                for (JsonObject a : db.where("awards", x -> true)) {
                    JsonObject c = award(a, me);
                    c.addProperty("latitude", lat + num1(a, "dlat"));
                    c.addProperty("longitude", lng + num1(a, "dlng"));
                    list.add(c);
                }
                if (act.equals("get_lottery_award") && list.size() > 0) {
                    JsonObject won = list.get(random.nextInt(list.size())).getAsJsonObject();
                    JsonObject w = new JsonObject();
                    w.addProperty("uid", me);
                    w.addProperty("award_id", num(won, "award_id"));
                    w.addProperty("time", now());
                    db.add("user_awards", null, w);
                    won.addProperty("status", 1);
                    JsonArray one = new JsonArray();
                    one.add(won);
                    return ok(one);
                }
                return ok(list);
            }
            case "get_award_info":
                return ok(award(awardById(need(r, "award_id", "award_id")), login(r)));
            case "get_user_awards": {
                me = login(r);
                List<JsonObject> mine = db.where("user_awards", x -> v(x, me));
                Collections.reverse(mine);
                JsonObject d = new JsonObject();
                String v = me;
                fillPage(d, "list", "total", mine, r, w -> {
                    JsonObject a = award(awardById(str(w, "award_id")), v);
                    a.addProperty("time", num(w, "time"));
                    return a;
                });
                return ok(d);
            }
            case "get_share_link":
            case "get_share_data": {
                JsonObject a = awardById(need(r, "award_id", "award_id"));
                JsonObject s = new JsonObject();
                s.addProperty("url", str(db.obj("share"), "url") + "?award=" + str(a, "award_id"));
                s.addProperty("title", str(a, "name"));
                s.addProperty("content", "帮我助力，一起领取" + str(a, "name"));
                s.addProperty("image_url", str(a, "image_url"));
                return ok(s);
            }

            // ---- game servers ----
            case "get_zone_list": {
                String game = need(r, "game", "game");
                JsonArray a = new JsonArray();
                db.where("zones", z -> game.equals(str(z, "game_id"))).forEach(a::add);
                return ok(a);
            }
            case "get_server_list": {
                String game = need(r, "game", "game"), zone = r.get("zone_id", "");
                JsonArray a = new JsonArray();
                db.where("servers", s -> game.equals(str(s, "game")) && (zone.isEmpty() || zone.equals(str(s, "zone_id")))).forEach(a::add);
                return ok(a);
            }
            case "get_user_server": {
                me = login(r);
                String game = need(r, "game", "game");
                JsonArray a = new JsonArray();
                for (JsonObject us : db.where("user_servers", x -> v(x, me) && game.equals(str(x, "game")))) {
                    db.where("servers", s -> game.equals(str(s, "game")) && str(us, "server").equals(str(s, "server"))).forEach(a::add);
                }
                return ok(a);
            }
            case "set_user_server": {
                me = login(r);
                String game = need(r, "game", "game"), server = need(r, "server", "server");
                if (db.count("servers", s -> game.equals(str(s, "game")) && server.equals(str(s, "server"))) == 0) {
                    throw new Refused(0, "服务器不存在");
                }
                db.remove("user_servers", x -> v(x, me) && game.equals(str(x, "game")));
                JsonObject us = new JsonObject();
                us.addProperty("uid", me);
                us.addProperty("game", game);
                us.addProperty("server", server);
                db.add("user_servers", null, us);
                return ok(null);
            }
            case "get_notice_status":
            case "set_notice_status": {
                me = login(r);
                String game = need(r, "game", "game");
                JsonObject n = null;
                for (JsonObject x : db.where("notice_status", x -> v(x, me) && game.equals(str(x, "game")))) {
                    n = x;
                }
                if (n == null) {
                    n = new JsonObject();
                    n.addProperty("uid", me);
                    n.addProperty("game", game);
                    n.addProperty("status", 1);
                    db.add("notice_status", null, n);
                }
                if (act.equals("set_notice_status")) {
                    n.addProperty("status", r.num("status", 1));
                }
                JsonObject d = new JsonObject();
                d.addProperty("status", num(n, "status"));
                return ok(d);
            }
            default:
                throw new Refused(0, "未知的接口: " + act);
        }
    }

    // ---- danmaku (danmaku.community.example:9101/danmaku/create|list) ----

    StandIn.Reply danmaku(StandIn.Req r, Chat chat) {
        String action = r.path.substring(r.path.lastIndexOf('/') + 1);
        try {
            if (action.equals("create")) {
                String me = login(r);
                String content = r.get("content", "").trim();
                if (content.isEmpty()) {
                    throw new Refused(0, "弹幕内容不能为空");
                }
                JsonObject d = new JsonObject();
                d.addProperty("res_id", need(r, "res_id", "res_id"));
                d.addProperty("uid", me);
                d.addProperty("content", content);
                d.addProperty("t", Float.parseFloat(r.get("t", "0")));
                d.addProperty("ct", System.currentTimeMillis() / 1000);
                d.addProperty("fs", 25);
                d.addProperty("fc", r.get("fc", "ffffff")); // six hex digits, as the player reads it
                d.addProperty("mode", 1);
                d.addProperty("pool", 0);
                db.add("danmaku", "id", d);
                JsonArray one = new JsonArray();
                one.add(d);
                chat.danmaku(str(d, "res_id"), ok(one).toString());
                return StandIn.Reply.json(ok(d));
            }
            String res = need(r, "res_id", "res_id");
            float t = Float.parseFloat(r.get("t", "-1"));
            List<JsonObject> list = db.where("danmaku", d -> res.equals(str(d, "res_id")) && (t < 0 || num1(d, "t") >= t));
            list.sort(Comparator.comparingDouble(d -> num1(d, "t")));
            JsonArray a = new JsonArray();
            for (JsonObject d : list.subList(0, Math.min(list.size(), Math.max(1, r.num("limit", 100))))) {
                a.add(d);
            }
            return StandIn.Reply.json(ok(a));
        } catch (Refused e) {
            return StandIn.Reply.json(fail(e.code, e.getMessage()));
        }
    }

    // ---- rendering: the shapes of ModeSNSUser, ModeSNSChannel, ModeSNSTopic, ModeSNSTopicComment, ModelSNSMessage ----

    JsonObject user(String uid, String viewer) {
        JsonObject u = copy(db.find("users", "uid", uid));
        if (u == null) {
            return null;
        }
        u.addProperty("is_follow", viewer == null ? 0 : followState(viewer, uid));
        u.addProperty("follow_num", db.count("follows", f -> uid.equals(str(f, "uid")))); // 关注
        u.addProperty("fans_num", fans(uid)); // 粉丝
        u.addProperty("feed_list_total", db.count("feeds", f -> uid.equals(str(f, "uid")) && num(f, "is_del") == 0));
        if (!u.has("birth")) {
            u.addProperty("birth", "0"); // epoch seconds, as AccountInfoAdapter reads it
        }
        u.addProperty("collections_list_total", db.count("bookmarks", b -> uid.equals(str(b, "uid")) && num(b, "type") == 2));
        JsonObject level = level(uid);
        u.addProperty("current_level", num(level, "current_level"));
        u.addProperty("credit", num(level, "credit_all"));
        List<JsonObject> groups = new ArrayList<>();
        for (String g : StandIn.split(str(u, "groups"))) {
            JsonObject group = db.find("user_groups", "user_group_id", g);
            if (group != null) {
                groups.add(group);
            }
        }
        JsonArray ga = new JsonArray();
        groups.forEach(ga::add);
        u.add("user_group", ga);
        u.remove("groups");
        return u;
    }

    private JsonObject channel(JsonObject c, String viewer) {
        JsonObject o = copy(c);
        String cid = str(c, "channel_id");
        List<JsonObject> feeds = feedsOf(f -> cid.equals(str(f, "channel_id")));
        o.addProperty("feed_num", feeds.size());
        o.addProperty("is_mark", viewer != null && marked(viewer, 1, cid) ? 1 : 0);
        if (!feeds.isEmpty()) {
            JsonObject last = feeds.get(0);
            o.addProperty("feed_content", str(last, "feed_content"));
            JsonObject res = last.getAsJsonObject("attach_resources");
            if (res != null && res.getAsJsonArray("image") != null && res.getAsJsonArray("image").size() > 0) {
                o.addProperty("feed_image", str(res.getAsJsonArray("image").get(0).getAsJsonObject(), "url"));
            }
            if (res != null && res.getAsJsonArray("sound") != null && res.getAsJsonArray("sound").size() > 0) {
                o.addProperty("feed_sound", str(res.getAsJsonArray("sound").get(0).getAsJsonObject(), "url"));
            }
        }
        return o;
    }

    private JsonObject feed(JsonObject f, String viewer) {
        JsonObject o = copy(f);
        String fid = str(f, "feed_id"), uid = str(f, "uid");
        JsonObject c = db.find("channels", "channel_id", str(f, "channel_id"));
        o.add("user_info", user(uid, viewer));
        if (c != null) {
            o.add("channel_info", channel(c, null));
            o.addProperty("channel_title", str(c, "title"));
        }
        o.addProperty("digg_count", num(f, "digg_count_seed") + diggs(fid));
        o.addProperty("comment_all_count", db.count("comments", x -> fid.equals(str(x, "feed_id")) && num(x, "is_del") == 0));
        o.addProperty("is_digg", viewer != null && db.count("diggs", d -> viewer.equals(str(d, "uid")) && fid.equals(str(d, "feed_id"))) > 0 ? 1 : 0);
        o.addProperty("is_mark", viewer != null && marked(viewer, 2, fid) ? 1 : 0);
        o.addProperty("is_follow", viewer == null ? 0 : followState(viewer, uid));
        if (!o.has("attach_resources")) {
            o.add("attach_resources", attaches(null));
        }
        o.remove("digg_count_seed");
        return o;
    }

    private JsonObject comment(JsonObject c, String viewer) {
        JsonObject o = copy(c);
        String id = str(c, "comment_id");
        o.add("user_info", user(str(c, "uid"), viewer));
        o.addProperty("digg_count", commentDiggs(id));
        o.addProperty("is_digg", viewer != null && db.count("comment_diggs", d -> viewer.equals(str(d, "uid")) && id.equals(str(d, "comment_id"))) > 0 ? 1 : 0);
        if (!o.has("attach_resources")) {
            o.add("attach_resources", attaches(null));
        }
        return o;
    }

    /** A comment or a like as the message lists show it (ModelSNSMessage). */
    private JsonObject message(JsonObject item) {
        JsonObject m = new JsonObject();
        JsonObject u = db.find("users", "uid", str(item, "uid"));
        JsonObject f = db.find("feeds", "feed_id", str(item, "feed_id"));
        m.addProperty("comment_id", str(item, "comment_id"));
        m.addProperty("to_comment_id", str(item, "to_comment_id"));
        m.addProperty("uid", str(item, "uid"));
        m.addProperty("uname", str(u, "uname"));
        m.addProperty("avatar", str(u, "avatar"));
        m.addProperty("content", item.has("content") ? str(item, "content") : "赞了你的动态");
        m.addProperty("ctime", num(item, "ctime"));
        m.addProperty("is_del", num(item, "is_del"));
        m.addProperty("is_read", 0);
        m.addProperty("source_feed_id", str(item, "feed_id"));
        m.addProperty("source_content", f == null ? "" : str(f, "feed_content"));
        m.addProperty("source_is_del", f == null ? 1 : num(f, "is_del"));
        m.addProperty("source_uname", f == null ? "" : str(db.find("users", "uid", str(f, "uid")), "uname"));
        m.add("attach_resources", item.has("attach_resources") ? item.get("attach_resources") : attaches(null));
        return m;
    }

    /** feed_attaches / comment_attaches as posted (FeedAttaches) turned into attach_resources. */
    static JsonObject attaches(String posted) {
        JsonObject out = new JsonObject();
        JsonObject in = new JsonObject();
        try {
            if (posted != null && !posted.isEmpty()) {
                in = JsonParser.parseString(posted).getAsJsonObject();
            }
        } catch (RuntimeException e) {
            throw new Refused(0, "附件格式错误");
        }
        for (String kind : new String[]{"image", "sound"}) {
            JsonArray list = new JsonArray();
            JsonArray src = in.getAsJsonArray(kind);
            for (int i = 0; src != null && i < src.size(); i++) {
                JsonObject a = src.get(i).getAsJsonObject();
                JsonObject res = new JsonObject();
                res.addProperty("url", String.valueOf(str(a, "save_path")) + str(a, "save_name"));
                if (kind.equals("sound")) {
                    res.addProperty("sound_time", num(a, "sound_time"));
                    res.addProperty("sound_content", str(a, "sound_content"));
                }
                list.add(res);
            }
            out.add(kind, list);
        }
        return out;
    }

    // ---- queries ----

    private List<JsonObject> feedsOf(Predicate<JsonObject> p) {
        List<JsonObject> list = db.where("feeds", f -> num(f, "is_del") == 0 && p.test(f));
        list.sort(Comparator.comparingInt((JsonObject f) -> -num(f, "feed_id")));
        return list;
    }

    private JsonObject liveFeed(String fid) {
        JsonObject f = db.find("feeds", "feed_id", fid);
        if (f == null || num(f, "is_del") == 1) {
            throw new Refused(0, "该动态已被删除");
        }
        return f;
    }

    private int feedCount(String cid) {
        return db.count("feeds", f -> cid.equals(str(f, "channel_id")) && num(f, "is_del") == 0);
    }

    private int diggs(String fid) {
        return db.count("diggs", d -> fid.equals(str(d, "feed_id")));
    }

    private int commentDiggs(String cid) {
        return db.count("comment_diggs", d -> cid.equals(str(d, "comment_id")));
    }

    private int fans(String uid) {
        return db.count("follows", f -> uid.equals(str(f, "follow_uid")));
    }

    /** 0: not followed, 1: followed, 2: followed both ways. */
    private int followState(String me, String other) {
        boolean a = db.count("follows", f -> me.equals(str(f, "uid")) && other.equals(str(f, "follow_uid"))) > 0;
        boolean b = db.count("follows", f -> other.equals(str(f, "uid")) && me.equals(str(f, "follow_uid"))) > 0;
        return a ? (b ? 2 : 1) : 0;
    }

    private boolean marked(String uid, int type, String id) {
        return db.count("bookmarks", b -> String.valueOf(uid).equals(str(b, "uid")) && num(b, "type") == type && id.equals(str(b, "mark_id"))) > 0;
    }

    private boolean joined(String uid, String cid) {
        return marked(uid, 1, cid) || db.count("feeds", f -> cid.equals(str(f, "channel_id")) && String.valueOf(uid).equals(str(f, "uid"))) > 0;
    }

    private boolean inGroup(JsonObject u, String group) {
        return StandIn.split(str(u, "groups")).contains(group);
    }

    private List<JsonObject> receivedComments(String me) {
        return db.where("comments", c -> !me.equals(str(c, "uid")) && num(c, "is_del") == 0
                && me.equals(str(db.find("feeds", "feed_id", str(c, "feed_id")), "uid")));
    }

    private List<JsonObject> receivedDiggs(String me) {
        return db.where("diggs", d -> !me.equals(str(d, "uid")) && me.equals(str(db.find("feeds", "feed_id", str(d, "feed_id")), "uid")));
    }

    private static boolean v(JsonObject x, String uid) {
        return uid != null && uid.equals(str(x, "uid"));
    }

    private static double num1(JsonObject o, String k) {
        try {
            return Double.parseDouble(str(o, k));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static JsonObject params(StandIn.Req r) {
        JsonObject o = new JsonObject();
        r.p.forEach((k, val) -> {
            if (!k.startsWith("_") && !k.equals("app") && !k.equals("mod") && !k.equals("act")) {
                o.addProperty(k, val);
            }
        });
        return o;
    }

    // ---- pages ----

    interface Render {
        JsonObject apply(JsonObject o);
    }

    private static void fillPage(JsonObject d, String listKey, String totalKey, List<JsonObject> all, StandIn.Req r, Render render) {
        int count = Math.max(1, r.num("count", 10)), page = Math.max(1, r.num("page", 1));
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(all.size(), page * count); i++) {
            a.add(render.apply(all.get(i)));
        }
        d.add(listKey, a);
        d.addProperty(totalKey, all.size());
    }

    private JsonObject userPage(List<JsonObject> users, StandIn.Req r, String viewer) {
        JsonObject d = new JsonObject();
        fillPage(d, "list", "total", users, r, u -> user(str(u, "uid"), viewer));
        return d;
    }

    private JsonObject channelPage(List<JsonObject> channels, StandIn.Req r, String viewer) {
        JsonObject d = new JsonObject();
        fillPage(d, "list", "total", channels, r, c -> channel(c, viewer));
        d.addProperty("list_total", channels.size());
        return d;
    }

    // ---- tasks, experience and credit ----

    /** tasks.example: a limited-time task's page (?tid=, its source) and the page of its spread (?graph_id=). */
    StandIn.Reply taskPage(StandIn.Req r) {
        JsonObject t = r.get("graph_id") != null ? db.find("tasks", "graph_id", r.get("graph_id"))
                : db.find("tasks", "tid", r.num("tid", 0));
        if (t == null) {
            return StandIn.Reply.text(404, "text/plain; charset=utf-8", "stand-in: no task at " + r.path);
        }
        int tid = num(t, "tid"), shares = 0, clicks = 0;
        for (JsonObject s : db.where("task_state", x -> num(x, "tid") == tid)) {
            shares += num(s, "share_num");
            clicks += num(s, "click_num");
        }
        return StandIn.Reply.text(200, "text/html; charset=utf-8", "<html><head><title>" + str(t, "task_name")
                + "</title></head><body><h1>" + str(t, "task_name") + "</h1><p>" + str(t, "task_desc") + "</p><p>分享"
                + shares + " 点击" + clicks + "</p></body></html>");
    }

    private JsonObject task(int tid) {
        JsonObject t = db.find("tasks", "tid", tid);
        if (t == null) {
            throw new Refused(0, "任务不存在");
        }
        return t;
    }

    /** The caller's state of a task (current_num, status 0 open / 1 done / 2 rewarded). */
    private JsonObject state(String uid, int tid, boolean create) {
        for (JsonObject s : db.where("task_state", x -> v(x, uid) && num(x, "tid") == tid)) {
            if (num(s, "period") == 1 && !today().equals(str(s, "date"))) { // daily tasks start over
                s.addProperty("current_num", 0);
                s.addProperty("status", 0);
                s.addProperty("date", today());
            }
            return s;
        }
        if (!create) {
            return null;
        }
        JsonObject s = new JsonObject();
        s.addProperty("uid", uid);
        s.addProperty("tid", tid);
        s.addProperty("current_num", 0);
        s.addProperty("status", 0);
        s.addProperty("period", num(task(tid), "period"));
        s.addProperty("date", today());
        return db.add("task_state", null, s);
    }

    private JsonObject taskInfo(JsonObject t, String uid) {
        JsonObject o = copy(t);
        JsonObject s = state(uid, num(t, "tid"), false);
        o.addProperty("current_num", s == null ? 0 : num(s, "current_num"));
        o.addProperty("status", s == null ? 0 : Math.min(1, num(s, "status")));
        o.addProperty("task_status", s == null ? 0 : num(s, "status"));
        o.addProperty("new_task_desc", str(t, "task_desc"));
        for (String k : new String[]{"receive_time", "share_status", "share_num", "click_num", "income_num"}) {
            o.addProperty(k, s == null ? 0 : num(s, k));
        }
        int tid = num(t, "tid");
        o.addProperty("accept_num", num(t, "accept_num") + db.count("task_state", x -> num(x, "tid") == tid && x.has("receive_time")));
        return o;
    }

    /** Counts an action toward the caller's tasks; the ones it completes go into data._task (the toast). */
    private void progress(String uid, String action, JsonObject data) {
        JsonArray done = data.has("_task") ? data.getAsJsonArray("_task") : new JsonArray();
        for (JsonObject t : db.where("tasks", x -> action.equals(str(x, "action_name")))) {
            JsonObject s = state(uid, num(t, "tid"), true);
            if (num(s, "status") != 0) {
                continue;
            }
            s.addProperty("current_num", num(s, "current_num") + 1);
            if (num(s, "current_num") >= Math.max(1, num(t, "num"))) {
                s.addProperty("status", 2);
                reward(uid, t);
                JsonObject note = new JsonObject();
                note.addProperty("tid", num(t, "tid"));
                note.addProperty("msg", "完成任务：" + str(t, "task_name"));
                note.addProperty("reward", "经验+" + num(t, "exp") + " 积分+" + num(t, "credit"));
                note.addProperty("pic_url", str(t, "pic_url"));
                note.addProperty("notice_type", 1);
                note.addProperty("is_finish", 1);
                done.add(note);
            }
        }
        if (done.size() > 0) {
            data.add("_task", done);
        }
    }

    private void reward(String uid, JsonObject t) {
        log(uid, str(t, "task_name"), num(t, "exp"), num(t, "credit"));
    }

    private void log(String uid, String name, int exp, int credit) {
        JsonObject e = new JsonObject();
        e.addProperty("uid", uid);
        e.addProperty("task_name", name);
        e.addProperty("exp", exp);
        e.addProperty("credit", credit);
        e.addProperty("create_time", String.valueOf(now()));
        e.addProperty("format_day", today());
        db.add("credit_log", null, e);
    }

    private int exp(String uid) {
        int n = 0;
        for (JsonObject e : db.where("credit_log", x -> v(x, uid))) {
            n += num(e, "exp");
        }
        return n;
    }

    private int credit(String uid) {
        int n = 0;
        for (JsonObject e : db.where("credit_log", x -> v(x, uid))) {
            n += num(e, "credit");
        }
        return n;
    }

    /** TaskListData: 100 experience per level. */
    private JsonObject level(String uid) {
        int exp = exp(uid), level = 1 + exp / 100;
        JsonObject d = new JsonObject();
        d.addProperty("exp_all", exp);
        d.addProperty("credit_all", credit(uid));
        d.addProperty("current_level", level);
        d.addProperty("next_level", level + 1);
        d.addProperty("up_need_exp", level * 100 - exp);
        return d;
    }

    private static String today() {
        return LocalDate.now(ZoneId.of("Asia/Shanghai")).toString();
    }

    private int streak(String uid) {
        LocalDate d = LocalDate.now(ZoneId.of("Asia/Shanghai"));
        int n = 0;
        while (true) {
            String day = d.toString();
            if (db.count("checkins", c -> v(c, uid) && day.equals(str(c, "date"))) == 0) {
                return n;
            }
            n++;
            d = d.minusDays(1);
        }
    }

    // ---- AR awards ----

    private JsonObject awardById(String id) {
        JsonObject a = db.find("awards", "award_id", id);
        if (a == null) {
            throw new Refused(0, "奖品不存在");
        }
        return a;
    }

    private JsonObject award(JsonObject a, String uid) {
        JsonObject o = copy(a);
        String id = str(a, "award_id");
        o.addProperty("status", db.count("user_awards", w -> v(w, uid) && id.equals(str(w, "award_id"))) > 0 ? 1 : 0);
        o.addProperty("supporters", db.count("shares", s -> id.equals(str(s, "object_id")) && "award".equals(str(s, "object_type"))));
        o.remove("dlat");
        o.remove("dlng");
        return o;
    }
}
