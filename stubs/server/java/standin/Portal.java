// The stand-in's other servers: accounts (auth.gameportal.example, https), gift cards (api.gameportal.example),
// game lists and versions (static.example), the portal (QR login, game-account service, lottery), the content
// lists (api.gamebox.example, content.example), push messages, the welcome banner, the chat auth server,
// the e-token server and the Qiniu upload host. Each answers in the shape its caller's model reads and its
// parseBase checks (code == 1, status == 1, ret == "ok", or {"ok": n} / {"failed": n} for the e-token).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import static standin.Store.copy;
import static standin.Store.num;
import static standin.Store.str;

final class Portal {

    private final Store db;
    private final Random random = new Random();
    /** Uploaded files by key, served back at the media host the app builds its URLs with. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    Portal(StandIn server) {
        this.db = server.store;
    }

    private static String last(String path) {
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return p.substring(p.lastIndexOf('/') + 1);
    }

    private static StandIn.Reply json(Object o) {
        return StandIn.Reply.json(o);
    }

    private static JsonObject coded(String key, int code, String msgKey, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty(key, code);
        if (msg != null) {
            o.addProperty(msgKey, msg);
        }
        return o;
    }

    // ---- accounts: auth.gameportal.example/api/<action> (AccountAPI: code == 1) ----

    StandIn.Reply account(StandIn.Req r) {
        String action = last(r.path);
        JsonObject ok = coded("code", 1, "msg", "ok");
        String account = r.get("account", "").replace(" ", "").toLowerCase(Locale.ROOT);
        JsonObject a = db.find("accounts", "account", account);
        switch (action) {
            case "init": {
                JsonObject d = new JsonObject();
                d.addProperty("uuid", UUID.randomUUID().toString());
                db.add("devices", null, copy(d));
                ok.add("data", d);
                return json(ok);
            }
            case "bind": {
                if (a == null) {
                    return json(coded("code", 3, "msg", "账号不存在"));
                }
                if (!passwordHash(str(a, "password")).equals(r.get("password"))) {
                    return json(coded("code", 2, "msg", "账号或密码错误"));
                }
                JsonObject d = new JsonObject();
                d.addProperty("phone_status", num(a, "phone_status"));
                d.addProperty("id_num_status", num(a, "id_num_status"));
                ok.add("data", d);
                if (num(a, "phone_status") == 1) { // a phone-protected account signs in at once
                    ok.addProperty("token", Store.token(account, "tk"));
                }
                return json(ok);
            }
            case "unbind": // the device's login token unbinds any account bound on it (the app's account list)
                if (a == null || db.accountByToken(r.get("token"), "tk") == null) {
                    return json(coded("code", 711, "msg", "票据已过期"));
                }
                ok.addProperty("data", "");
                return json(ok);
            case "get_phonecode":
            case "get_pwd_phonecode": {
                if (a == null) {
                    return json(coded("code", 3, "msg", "账号不存在"));
                }
                String phone = r.get("phone", str(a, "phone"));
                if (action.equals("get_pwd_phonecode") && (!phone.equals(str(a, "phone")) || !r.get("id_num", "").equals(str(a, "id_num")))) {
                    return json(coded("code", 4, "msg", "身份证号或手机号不符"));
                }
                JsonObject sms = new JsonObject();
                sms.addProperty("account", account);
                sms.addProperty("phone", phone);
                sms.addProperty("code", String.format("%06d", random.nextInt(1000000)));
                db.add("sms", null, sms);
                System.out.println("stand-in: SMS code for " + account + ": " + str(sms, "code"));
                ok.addProperty("phone", phone.length() > 7 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
                return json(ok);
            }
            case "account_valid":
            case "account_pwd_valid": {
                String code = r.get("phonecode", "");
                List<JsonObject> sent = db.where("sms", s -> account.equals(str(s, "account")));
                if (a == null || sent.isEmpty() || !code.equals(str(sent.get(sent.size() - 1), "code"))) {
                    return json(coded("code", 5, "msg", "验证码错误"));
                }
                a.addProperty("phone_status", 1);
                if (r.get("phone") != null) {
                    a.addProperty("phone", r.get("phone"));
                }
                ok.addProperty("token", Store.token(account, "tk"));
                return json(ok);
            }
            case "thirdPartyLogin": {
                String party = r.get("thirdParty", "");
                String open = r.get("tpToken", r.get("tpExtra", ""));
                if (party.isEmpty() || open.isEmpty()) {
                    return json(coded("code", 6, "msg", "第三方授权失败"));
                }
                String name = "tp_" + party + "_" + Store.sha(open).substring(0, 8);
                if (db.find("accounts", "account", name) == null) {
                    JsonObject u = new JsonObject();
                    u.addProperty("uname", party + "用户" + name.substring(name.length() - 4));
                    u.addProperty("login", name); // the passport the app lists the account under
                    u.addProperty("avatar", "http://static.example/avatar/default.png");
                    u.addProperty("avatar_middle", "http://static.example/avatar/default.png");
                    db.add("users", "uid", u);
                    JsonObject n = new JsonObject();
                    n.addProperty("account", name);
                    n.addProperty("uid", str(u, "uid"));
                    n.addProperty("phone_status", 1);
                    db.add("accounts", null, n);
                }
                JsonObject d = new JsonObject();
                d.addProperty("passportId", name);
                d.addProperty("token", Store.token(name, "tk"));
                d.addProperty("tpAccountId", open);
                d.addProperty("tpNickName", str(db.find("users", "uid", str(db.find("accounts", "account", name), "uid")), "uname"));
                ok.add("data", d);
                return json(ok);
            }
            case "account_list":
            case "account_info":
            case "get_detail_info": {
                JsonObject t = db.accountByToken(r.get("token"), "tk");
                if (t == null) {
                    return json(coded("code", 711, "msg", "票据已过期"));
                }
                JsonObject d = new JsonObject();
                d.addProperty("id", num(t, "uid"));
                d.addProperty("account", str(t, "account"));
                d.addProperty("phone_status", num(t, "phone_status"));
                d.addProperty("valid_status", num(t, "phone_status"));
                d.addProperty("id_num_status", num(t, "id_num_status"));
                ok.add("data", d);
                return json(ok);
            }
            default:
                return json(coded("code", 0, "msg", "未知的接口: " + action));
        }
    }

    /** What AccountData.encodePassword sends: Base64 of the MD5 of the password. */
    static String passwordHash(String password) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(String.valueOf(password).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(md5);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String uidOf(String token) {
        JsonObject a = db.accountByToken(token, "tk");
        return a == null ? null : str(a, "uid");
    }

    // ---- gift cards: api.gameportal.example/xoyo-card-gift/... (CardAPI: status == 1, tips) ----

    StandIn.Reply card(StandIn.Req r) {
        String uid = uidOf(r.get("_token"));
        if (!r.get("_token", "").isEmpty() && uid == null) {
            return json(coded("status", -90001, "tips", "登录已过期"));
        }
        JsonObject ok = coded("status", 1, "tips", null);
        if (r.path.endsWith("/card/list")) {
            boolean mine = "1".equals(r.get("filter"));
            if (mine && uid == null) {
                return json(coded("status", -1, "tips", "请先登录"));
            }
            String game = r.get("game_type", "");
            // the seed keys cards by game id; the gift tab sends the game's src
            String gameId = str(db.find("games", "gameSrc", game), "gameId");
            List<JsonObject> cards = db.where("cards", c -> (game.isEmpty() || game.equals(str(c, "game_type"))
                    || (gameId != null && gameId.equals(str(c, "game_type"))))
                    && (!mine || claim(uid, str(c, "id")) != null));
            int off = Math.max(0, r.num("offset", 0)), n = Math.max(1, r.num("c", 10));
            JsonArray tips = new JsonArray();
            for (int i = off; i < Math.min(cards.size(), off + n); i++) {
                tips.add(cardInfo(cards.get(i), uid));
            }
            ok.add("tips", tips);
            ok.addProperty("count", cards.size());
            return json(ok);
        }
        JsonObject c = db.find("cards", "id", r.get("id", r.get("card_id", "")));
        if (c == null) {
            return json(coded("status", -4, "tips", "礼包不存在"));
        }
        if (r.path.endsWith("/card/info")) {
            ok.add("tips", cardInfo(c, uid));
            return json(ok);
        }
        // code/get
        if (uid == null) {
            return json(coded("status", -1, "tips", "请先登录"));
        }
        JsonObject mine = claim(uid, str(c, "id"));
        if (mine == null) {
            int state = cardStatus(c);
            if (state != 0) {
                return json(coded("status", -2, "tips", state == -3 ? "礼包已领完" : state == -1 ? "活动未开始" : "活动已结束"));
            }
            mine = new JsonObject();
            mine.addProperty("uid", uid);
            mine.addProperty("card_id", str(c, "id"));
            mine.addProperty("code", c.getAsJsonArray("codes").get(claims(str(c, "id"))).getAsString());
            db.add("card_claims", null, mine);
        }
        JsonObject code = new JsonObject();
        code.addProperty("code", str(mine, "code"));
        ok.add("tips", code);
        return json(ok);
    }

    private JsonObject claim(String uid, String cardId) {
        for (JsonObject x : db.where("card_claims", x -> cardId.equals(str(x, "card_id")) && String.valueOf(uid).equals(str(x, "uid")))) {
            return x;
        }
        return null;
    }

    private int claims(String cardId) {
        return db.count("card_claims", x -> cardId.equals(str(x, "card_id")));
    }

    /** 0 open, -1 not started, -2 ended, -3 none left. */
    private int cardStatus(JsonObject c) {
        long now = System.currentTimeMillis() / 1000;
        if (now < num(c, "start_time")) {
            return -1;
        }
        if (num(c, "stop_time") > 0 && now > num(c, "stop_time")) {
            return -2;
        }
        return claims(str(c, "id")) >= c.getAsJsonArray("codes").size() ? -3 : 0;
    }

    private JsonObject cardInfo(JsonObject c, String uid) {
        JsonObject o = copy(c);
        o.remove("codes");
        JsonObject mine = uid == null ? null : claim(uid, str(c, "id"));
        o.addProperty("total", String.valueOf(c.getAsJsonArray("codes").size()));
        o.addProperty("count", String.valueOf(claims(str(c, "id"))));
        o.addProperty("card_status", cardStatus(c));
        o.addProperty("user_get", mine == null ? 0 : 1);
        if (mine != null) {
            o.addProperty("code", str(mine, "code"));
        }
        return o;
    }

    // ---- static.example: versions, build info, keywords, game lists and game tools (UPDataAPI) ----

    StandIn.Reply statics(StandIn.Req r) {
        String page = last(r.path);
        switch (page) {
            case "appversion.php":
            case "appversion_d.php": {
                JsonObject o = new JsonObject();
                JsonArray a = new JsonArray();
                a.add(db.obj("app_version"));
                o.add("results", a);
                return json(o);
            }
            case "appapi.php":
                return json(db.obj("build_version"));
            case "userkeyword.php": {
                JsonObject o = new JsonObject();
                JsonArray a = new JsonArray();
                int type = r.num("type", 0);
                for (JsonObject k : db.where("keywords", k -> num(k, "type") == type || type == 0)) {
                    a.add(k);
                }
                o.add("results", a);
                return json(o);
            }
            case "gamelist.php": {
                JsonObject o = coded("code", 1, "msg", "ok");
                o.add("data", db.list("games"));
                return json(o);
            }
            case "gametools.php": {
                String game = r.get("gameId", "");
                JsonObject t = db.find("game_tools", "gameId", game);
                if (t == null) {
                    t = new JsonObject();
                    t.addProperty("gameId", db.find("games", "gameId", game) == null ? "-1" : game); // -1: no such game (any more)
                    t.addProperty("lineCount", 4);
                    t.add("toolList", new JsonArray());
                }
                return json(t);
            }
            default: {
                // a game's download: as many bytes as the game list gives its size
                JsonObject game = db.find("games", "gameDownloadUrl", "http://" + r.host + r.path);
                if (game == null) {
                    return fileOrMissing(r);
                }
                StandIn.Reply apk = new StandIn.Reply();
                apk.type = "application/vnd.android.package-archive";
                apk.body = new byte[num(game, "gameSize")];
                return apk;
            }
        }
    }

    // ---- portal.example: QR login, game-account service, danmaku submit, lottery ----

    StandIn.Reply portal(StandIn.Req r) {
        String action = last(r.path);
        JsonObject data = decodeData(r.get("data"));
        JsonObject who = db.accountByToken(str(data, "uuid"), "tk"); // every call carries the login token as uuid
        if (who == null || (data.has("account") && !str(who, "account").equals(str(data, "account")))) {
            return json(coded("status", -10, "tips", "账号未绑定或登录已过期"));
        }
        String account = str(who, "account");
        JsonObject ok = coded("status", 1, "tips", "ok");
        if (r.path.contains("/lottery")) {
            JsonObject lottery = db.obj("lottery");
            JsonObject entry = null;
            for (JsonObject e : db.where("lottery_entries", e -> String.valueOf(account).equals(str(e, "account")))) {
                entry = e;
            }
            if (action.equals("lottery_submit")) {
                if (entry != null) {
                    return json(coded("status", 2, "tips", "您已经参加过本期抽奖"));
                }
                entry = new JsonObject();
                entry.addProperty("account", account);
                entry.addProperty("is_win", random.nextInt(100) < num(lottery, "win_percent"));
                db.add("lottery_entries", null, entry);
                return json(coded("status", 1, "tips", "摇奖成功，请等待开奖"));
            }
            JsonObject tips = copy(lottery);
            tips.remove("win_percent");
            tips.addProperty("status", entry == null ? 0 : 1);
            tips.addProperty("is_win", entry != null && entry.get("is_win").getAsBoolean());
            tips.addProperty("lottery_status", entry == null ? num(lottery, "lottery_status") : 2);
            ok.add("tips", tips);
            return json(ok);
        }
        switch (action) {
            case "qrlogin": {
                if (db.find("qr_logins", "cid", str(data, "cid")) != null) { // a code logs in once
                    return json(coded("status", -19, "tips", "二维码已过期"));
                }
                JsonObject q = new JsonObject();
                q.addProperty("confirm_id", UUID.randomUUID().toString());
                q.addProperty("serial", db.nextId("qr_logins", "serial"));
                q.addProperty("account", account);
                q.addProperty("cid", str(data, "cid"));
                db.add("qr_logins", null, q);
                JsonObject d = new JsonObject();
                d.addProperty("confirm_id", str(q, "confirm_id"));
                d.addProperty("confirmId", str(q, "confirm_id"));
                d.addProperty("serial", num(q, "serial"));
                ok.addProperty("data", d.toString());
                return json(ok);
            }
            case "qrlogin_confirm": {
                JsonObject q = db.find("qr_logins", "confirm_id", str(data, "confirm_id"));
                if (q == null && data.has("confirm_id")) {
                    return json(coded("status", -10, "tips", "二维码已失效"));
                }
                if (q != null) {
                    q.addProperty("confirm", num(data, "confirm"));
                }
                ok.addProperty("data", "");
                return json(ok);
            }
            case "info":
            case "handle": {
                String key = account + "/" + str(data, "game");
                JsonObject s = db.find("game_service", "key", key);
                if (s == null) {
                    s = new JsonObject();
                    s.addProperty("key", key);
                    s.addProperty("status", 0);
                    db.add("game_service", null, s);
                }
                if (action.equals("handle")) {
                    String act = String.valueOf(str(data, "action")); // kickaccount, freeze, unfreeze
                    if (act.equals("freeze") || act.equals("unfreeze")) {
                        s.addProperty("status", act.equals("freeze") ? -1 : 0); // negative: frozen
                    }
                    ok.addProperty("data", "");
                } else {
                    JsonObject d = new JsonObject();
                    d.addProperty("status", num(s, "status"));
                    ok.add("data", d);
                }
                return json(ok);
            }
            case "submit": // danmaku/submit
                db.add("video_comments", null, data);
                return json(ok);
            default:
                return json(coded("status", 0, "tips", "未知的接口: " + action));
        }
    }

    /**
     * The "data" parameter the portal calls send: Base64 of RSA blocks (JNIForRSA) that the build's private half
     * (standin-rsa-private.b64) opens, or plain JSON; anything else reads as empty.
     */
    static JsonObject decodeData(String data) {
        if (data == null || data.isEmpty()) {
            return new JsonObject();
        }
        try {
            return JsonParser.parseString(data).getAsJsonObject();
        } catch (RuntimeException notJson) {
            try (java.io.InputStream in = Portal.class.getResourceAsStream("/standin-rsa-private.b64")) {
                String pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII).replaceAll("\\s", "");
                java.security.PrivateKey key = java.security.KeyFactory.getInstance("RSA")
                        .generatePrivate(new java.security.spec.PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
                javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
                c.init(javax.crypto.Cipher.DECRYPT_MODE, key);
                byte[] all = Base64.getMimeDecoder().decode(data);
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                for (int i = 0; i < all.length; i += 256) {
                    out.write(c.doFinal(all, i, Math.min(256, all.length - i)));
                }
                return JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject();
            } catch (Exception e) {
                return new JsonObject();
            }
        }
    }

    // ---- content lists: api.php?op=xsj_app_api&callback=... (XoYoBoxAPI, XSJAPI: code == 1) ----

    StandIn.Reply content(StandIn.Req r) {
        String callback = r.get("callback", "");
        JsonObject ok = coded("code", 1, "msg", "ok");
        int start = Math.max(0, r.num("start", 0)), count = Math.max(1, r.num("count", 10));
        switch (callback) {
            case "getXsjAppGameList":
                return json(page(ok, db.list("games"), start, count));
            case "getXsjAppGameDetail": {
                JsonObject g = db.find("games", "gameSrc", r.get("gameSrc", ""));
                if (g == null) {
                    return json(coded("code", 0, "msg", "游戏不存在"));
                }
                JsonArray a = new JsonArray();
                a.add(g);
                ok.add("data", a);
                return json(ok);
            }
            case "getXsjAppArticleList":
            case "getXsjAppGameArticleList": {
                String key = callback.equals("getXsjAppArticleList") ? r.get("eventId", "") : "game:" + r.get("gameSrc", "");
                JsonObject ev = db.find("events", "eventId", key);
                JsonArray items = ev == null ? new JsonArray() : ev.getAsJsonArray("data");
                return json(page(ok, items, start, count));
            }
            case "getXsjAppActivityDetail":
                ok.add("data", db.obj("activity_detail"));
                return json(ok);
            default:
                return json(coded("code", 0, "msg", "未知的接口: " + callback));
        }
    }

    private static JsonObject page(JsonObject ok, JsonArray all, int start, int count) {
        JsonArray a = new JsonArray();
        for (int i = start; i < Math.min(all.size(), start + count); i++) {
            a.add(all.get(i));
        }
        ok.add("data", a);
        ok.addProperty("isPage", start + count < all.size() ? 1 : 0);
        return ok;
    }

    // ---- push.gameportal.example:10041/miPushServer/... (PushAPI: code == 1) ----

    StandIn.Reply push(StandIn.Req r) {
        String action = last(r.path), account = r.get("account", "");
        JsonObject ok = coded("code", 1, "msg", "ok");
        List<JsonObject> mine = db.where("messages", m -> str(m, "account") == null || account.equals(str(m, "account")));
        switch (action) {
            case "getMessagesList": {
                int page = Math.max(1, r.num("pageNo", 1)), size = Math.max(1, r.num("pageSize", 10));
                JsonArray a = new JsonArray();
                for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
                    JsonObject m = copy(mine.get(i));
                    m.remove("account");
                    JsonObject item = new JsonObject();
                    item.add("messageInfo", m);
                    item.addProperty("status", read(account, str(m, "messageId")) ? 1 : 0);
                    a.add(item);
                }
                ok.add("data", a);
                ok.addProperty("total", mine.size());
                return json(ok);
            }
            case "updateMessageStatus": {
                String id = r.get("messageId", "");
                if (db.find("messages", "messageId", id) == null) {
                    return json(coded("code", 0, "msg", "消息不存在"));
                }
                if (!read(account, id)) {
                    JsonObject m = new JsonObject();
                    m.addProperty("account", account);
                    m.addProperty("messageId", id);
                    db.add("message_reads", null, m);
                }
                return json(ok);
            }
            case "hasNOReadMessagesOrNot": {
                int unread = 0;
                for (JsonObject m : mine) {
                    unread += read(account, str(m, "messageId")) ? 0 : 1;
                }
                JsonObject d = new JsonObject();
                d.addProperty("count", unread);
                d.addProperty("hasNew", unread > 0);
                ok.add("data", d);
                return json(ok);
            }
            default:
                return json(coded("code", 0, "msg", "未知的接口: " + action));
        }
    }

    private boolean read(String account, String id) {
        return db.count("message_reads", m -> account.equals(str(m, "account")) && String.valueOf(id).equals(str(m, "messageId"))) > 0;
    }

    // ---- the welcome banner (bannerapi.php) ----

    StandIn.Reply banner(StandIn.Req r) {
        return json(db.obj("banner"));
    }

    // ---- chat auth server 10.20.122.127:26000 (XsjJsonRequest: ret == "ok") ----

    StandIn.Reply chatAuth(StandIn.Req r) {
        JsonObject in = decodeData(r.bodyText());
        String account = String.valueOf(str(in, "account")), token = str(in, "token");
        String action = last(r.path);
        JsonObject o = new JsonObject();
        boolean valid = action.equals("app_login")
                ? Store.token(account, "tk").equals(token)
                : Store.token(account, "im").equals(token);
        if (db.find("accounts", "account", account) == null || !valid) {
            o.addProperty("ret", "token无效，请重新登录");
            o.addProperty("code", 3);
            return json(o);
        }
        o.addProperty("ret", "ok");
        o.addProperty("code", 1);
        if (!action.equals("app_logout")) {
            o.addProperty("token", Store.token(account, "im"));
            o.addProperty("keep_time", 3600);
        }
        return json(o);
    }

    // ---- Qiniu: the zone query at uc.qbox.me and the form upload at the up hosts ----

    /** An upload token the Qiniu SDK accepts: ak:sign:urlsafe-base64(policy with scope and deadline). */
    static String uploadToken(String bucket, String policy) {
        JsonObject p;
        try {
            p = JsonParser.parseString(policy).getAsJsonObject();
        } catch (RuntimeException e) {
            p = new JsonObject();
        }
        if (!p.has("scope")) {
            p.addProperty("scope", bucket);
        }
        p.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        Base64.Encoder b = Base64.getUrlEncoder();
        String enc = b.encodeToString(p.toString().getBytes(StandardCharsets.UTF_8));
        // Qiniu signs the encoded policy with HMAC-SHA1 of the secret key and puts the real access
        // key first; here the first part is fixed and the middle is a plain hash of the encoded
        // policy cut to 20 characters, which only this server accepts.
        return "standin:" + b.encodeToString(Store.sha(enc).substring(0, 20).getBytes(StandardCharsets.UTF_8)) + ":" + enc;
    }

    StandIn.Reply qiniuZone(StandIn.Req r) {
        JsonObject up = new JsonObject();
        for (String k : new String[]{"acc", "src", "old_acc", "old_src"}) {
            JsonObject hosts = new JsonObject();
            JsonArray main = new JsonArray();
            // Every region and upload kind answers with the same single host and no backups,
            // unlike Qiniu's zone query, which gives each region its own hosts.
            main.add("upload.qiniup.com");
            hosts.add("main", main);
            hosts.add("backup", new JsonArray());
            up.add(k, hosts);
        }
        JsonObject o = new JsonObject();
        o.addProperty("ttl", 86400);
        o.add("up", up);
        return json(o);
    }

    StandIn.Reply qiniuUpload(StandIn.Req r) throws Exception {
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] file = multipart(r, fields);
        // Only the policy part of the token is decoded: the signature and the deadline are never
        // checked, whereas Qiniu refuses a token whose signature does not match or whose deadline
        // has passed.
        String[] parts = String.valueOf(fields.get("token")).split(":");
        JsonObject policy;
        try {
            policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            StandIn.Reply bad = json(coded("code", 401, "error", "bad token"));
            bad.status = 401;
            return bad;
        }
        if (file == null) {
            StandIn.Reply bad = json(coded("code", 400, "error", "file not specified"));
            bad.status = 400;
            return bad;
        }
        // The default key and the etag are URL-safe Base64 of the plain SHA-1 of the file, whereas
        // Qiniu's etag for a small file puts a marker byte before that hash, so the two values
        // differ.
        String hash = Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(file));
        String key = fields.getOrDefault("key", hash);
        files.put(key, file);
        String mime = fields.getOrDefault("mime", "application/octet-stream");
        int w = 0, h = 0;
        try {
            java.awt.image.BufferedImage img = ImageIO.read(new ByteArrayInputStream(file));
            if (img != null) {
                w = img.getWidth();
                h = img.getHeight();
                mime = mime.startsWith("image") ? mime : "image/jpeg";
            }
        } catch (Exception ignored) {
        }
        Map<String, String> vars = new LinkedHashMap<>();
        vars.put("bucket", str(policy, "scope"));
        vars.put("key", key);
        vars.put("fname", fields.getOrDefault("fname", key));
        vars.put("fsize", String.valueOf(file.length));
        vars.put("imageInfo.width", String.valueOf(w));
        vars.put("imageInfo.height", String.valueOf(h));
        vars.put("etag", hash);
        vars.put("mimeType", mime);
        vars.put("avinfo.audio.tags.creation_time", String.valueOf(System.currentTimeMillis() / 1000));
        fields.forEach((k, v) -> {
            if (k.startsWith("x:")) {
                vars.put(k, v);
            }
        });
        String body = str(policy, "returnBody");
        if (body == null) {
            body = "{\"key\":\"$(key)\",\"hash\":\"$(etag)\"}";
        }
        for (Map.Entry<String, String> v : vars.entrySet()) {
            body = body.replace("$(" + v.getKey() + ")", v.getValue().replace("\"", "\\\""));
        }
        body = body.replaceAll("\"\\$\\([^)]*\\)\"", "null").replaceAll("\\$\\([^)]*\\)", ""); // a variable not set is null
        JsonObject record = new JsonObject();
        record.addProperty("key", key);
        record.addProperty("size", file.length);
        record.addProperty("mimeType", mime);
        db.add("uploads", null, record);
        StandIn.Reply reply = StandIn.Reply.json(body);
        reply.headers.put("X-Reqid", UUID.randomUUID().toString().replace("-", ""));
        return reply;
    }

    /** The fields and the file of a multipart/form-data body (the file's content type goes in "mime"). */
    private static byte[] multipart(StandIn.Req r, Map<String, String> fields) {
        int b = r.contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = "--" + r.contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) {
                continue;
            }
            String head = part.substring(0, sep);
            String value = part.substring(sep + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            if (head.contains("filename=")) {
                file = value.getBytes(StandardCharsets.ISO_8859_1);
                java.util.regex.Matcher fn = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (fn.find()) {
                    fields.put("fname", fn.group(1));
                }
                java.util.regex.Matcher ct = java.util.regex.Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
                if (ct.find()) {
                    fields.put("mime", ct.group(1));
                }
            } else {
                fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /** A file the app uploaded (by key), an image the seed names, or 404. */
    StandIn.Reply fileOrMissing(StandIn.Req r) {
        byte[] f = files.get(r.path.substring(1));
        if (f != null) {
            StandIn.Reply reply = new StandIn.Reply();
            reply.type = "application/octet-stream";
            reply.body = f;
            return reply;
        }
        if (r.path.toLowerCase(Locale.ROOT).matches(".*\\.(png|jpg|jpeg|gif|webp)$")) {
            return StandIn.image();
        }
        return StandIn.Reply.text(404, "text/plain; charset=utf-8", "stand-in: nothing at " + r.host + r.path);
    }

    // ---- the e-token server (KingsoftHttpCaller's URL strings; key download; time by the Date header) ----

    StandIn.Reply etoken(StandIn.Req r) {
        String a = last(r.path).toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "");
        String passport = r.get("passport", r.get("account", ""));
        JsonObject t = db.obj("etoken");
        JsonObject o = new JsonObject();
        if ("HEAD".equals(r.method) || a.contains("time")) {
            return StandIn.Reply.text(200, "text/plain", "");
        }
        if (a.contains("init")) { // a fresh 20-byte OTP key in hex, its serial in the "sn" header
            if (Math.abs(r.num("timestamp", 0) - System.currentTimeMillis() / 1000) > 300) {
                return json(coded("failed", 10002, null, null)); // the client's clock is off: it corrects it and asks again
            }
            byte[] key = new byte[20];
            random.nextBytes(key);
            StringBuilder hex = new StringBuilder();
            for (byte x : key) {
                hex.append(String.format("%02x", x));
            }
            String sn = String.valueOf(10000000 + db.nextId("etoken_keys", "n"));
            JsonObject k = new JsonObject();
            k.addProperty("sn", sn);
            db.add("etoken_keys", "n", k);
            StandIn.Reply reply = StandIn.Reply.text(200, "text/plain", hex + "\n");
            reply.headers.put("sn", sn);
            return reply;
        }
        if (a.equals("gamelist")) {
            return json(t.getAsJsonObject("games"));
        }
        if (passport.isEmpty()) {
            if (a.contains("sn")) { // query_sn: who holds this token
                JsonObject b = db.find("etoken_binds", "eid", r.get("eid", ""));
                o.addProperty("ok", 100012);
                o.addProperty("passport", b == null ? "" : str(b, "passport"));
                return json(o);
            }
            return json(coded("failed", 10001, null, null));
        }
        JsonObject s = db.find("etoken_state", "passport", passport);
        if (s == null) {
            s = new JsonObject();
            s.addProperty("passport", passport);
            s.addProperty("sn", "");
            s.addProperty("stpgames", 0);
            s.addProperty("lockstatus", "0");
            s.add("bindgames", new JsonArray());
            db.add("etoken_state", null, s);
        }
        String eid = r.get("eid", "");
        JsonArray games = s.getAsJsonArray("bindgames");
        com.google.gson.JsonPrimitive game = new com.google.gson.JsonPrimitive(r.get("game", ""));
        int code;
        if (a.contains("games") || a.contains("gamelist")) { // the games linked to the passport
            o.add("bindgames", games);
            code = 60012;
        } else if (a.startsWith("unlink")) {
            games.remove(game);
            code = 70012;
        } else if (a.startsWith("link")) {
            if (!games.contains(game)) {
                games.add(game);
            }
            if ("jx3gc".equals(game.getAsString())) { // linking this game turns its trade protection on
                s.addProperty("stpgames", 140011);
            }
            code = 60012;
        } else if (a.contains("sms")) {
            o.addProperty("sessionid", Store.token(passport + System.nanoTime(), "se"));
            code = 12012;
        } else if (a.startsWith("unbind")) {
            s.addProperty("sn", "");
            db.remove("etoken_binds", b -> passport.equals(str(b, "passport")));
            code = 50012;
        } else if (a.startsWith("bind")) {
            s.addProperty("sn", eid);
            JsonObject b = new JsonObject();
            b.addProperty("passport", passport);
            b.addProperty("eid", eid);
            db.add("etoken_binds", null, b);
            code = 60012;
        } else if (a.startsWith("unlock")) {
            s.addProperty("lockstatus", "0");
            code = 13012;
        } else if (a.startsWith("lock")) {
            s.addProperty("lockstatus", "140005"); // the app's code for a locked login
            code = 80012;
        } else if (a.contains("trade")) {
            s.addProperty("stpgames", a.startsWith("disable") ? 0 : 140011); // 140011: trade protection on
            code = 150012;
        } else if (a.contains("otp")) {
            s.addProperty("otp", a.startsWith("disable") ? 0 : 1);
            code = a.startsWith("disable") ? 90012 : 110012;
        } else if (a.contains("status")) {
            o.addProperty("stpgames", num(s, "stpgames"));
            o.addProperty("bindstatus", str(s, "sn").isEmpty() ? "" : "sn-" + str(s, "sn"));
            o.addProperty("lockstatus", str(s, "lockstatus"));
            code = 140012;
        } else if (a.contains("user")) {
            o.addProperty("bindstatus", str(s, "sn").isEmpty() ? "" : "sn-" + str(s, "sn"));
            code = 100012;
        } else if (a.contains("login")) {
            code = 20012; // the next step asks for the SMS code
        } else {
            return json(coded("failed", 10001, null, null));
        }
        o.addProperty("ok", code);
        return json(o);
    }
}
