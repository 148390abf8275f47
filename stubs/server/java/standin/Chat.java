// The stand-in's websocket side (org.java-websocket server): the live danmaku feed (/danmaku/ws/<res_id>), the
// chat AppServer (text frames {"action","data"}: account and role login, role list, friends, guild) and the
// IMServer (a plain-text handshake that hands out a seed, then binary frames: zstd-compressed JSON encrypted with
// DESede under the first 24 characters of the seed's SHA-256 hex, as IMServerSocketClient reads and writes).
// The session kind comes from the client's Cookie (session=AppServer / ImServer / <res_id>) or the path.
package standin;

import com.github.luben.zstd.Zstd;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static standin.Store.num;
import static standin.Store.str;

final class Chat extends WebSocketServer {

    private final Store db;
    private final CountDownLatch started = new CountDownLatch(1);

    /** What one connection is: its kind and, once logged in, its account and role. */
    private static final class Session {
        String kind, resId, account, seed, game, roleName;
        long roleId, serverId;
    }

    Chat(StandIn server) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        this.db = server.store;
        setReuseAddr(true);
        setDaemon(true);
    }

    @Override
    public void start() {
        super.start();
        try {
            started.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    int port() {
        return getPort();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake hs) {
        Session s = new Session();
        String path = hs.getResourceDescriptor();
        String cookie = String.valueOf(hs.getFieldValue("Cookie"));
        String host = String.valueOf(hs.getFieldValue("Host"));
        if (path.contains("/danmaku/ws/")) {
            s.kind = "danmaku";
            s.resId = path.substring(path.lastIndexOf('/') + 1);
        } else if (cookie.contains("AppServer") || host.endsWith(":7676")) {
            s.kind = "app";
        } else {
            s.kind = "im";
        }
        conn.setAttachment(s);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            ex.printStackTrace();
        }
    }

    /** Sends a danmaku list to everyone watching res_id. */
    void danmaku(String resId, String json) {
        for (WebSocket c : getConnections()) {
            Session s = c.getAttachment();
            if (s != null && "danmaku".equals(s.kind) && resId.equals(s.resId) && c.isOpen()) {
                c.send(json);
            }
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Session s = conn.getAttachment();
        JsonObject m = JsonParser.parseString(text).getAsJsonObject();
        if ("app".equals(s.kind)) {
            appServer(conn, s, m);
        } else if ("im".equals(s.kind)) {
            imServer(conn, s, m);
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer bytes) {
        Session s = conn.getAttachment();
        if (!"im".equals(s.kind) || s.seed == null) {
            return;
        }
        byte[] in = new byte[bytes.remaining()];
        bytes.get(in);
        try {
            byte[] plain = des(Cipher.DECRYPT_MODE, s.seed, in);
            byte[] json = new byte[(int) Zstd.decompressedSize(plain)];
            Zstd.decompress(json, plain);
            imServer(conn, s, JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (Exception e) {
            conn.close(1003, "bad frame");
        }
    }

    // ---- AppServer ----

    private void appServer(WebSocket conn, Session s, JsonObject m) {
        String action = str(m, "action");
        JsonObject d = m.has("data") && m.get("data").isJsonObject() ? m.getAsJsonObject("data") : new JsonObject();
        switch (String.valueOf(action)) {
            case "login_account": {
                String account = String.valueOf(str(d, "account"));
                boolean ok = db.find("accounts", "account", account) != null && Store.token(account, "im").equals(str(d, "token"));
                if (ok) {
                    s.account = account;
                }
                app(conn, "result_login_account", retcode(ok ? 1 : 3));
                return;
            }
            case "ping":
                app(conn, "ping", d);
                return;
            default:
        }
        if (s.account == null) {
            app(conn, "result_" + action, retcode(2));
            return;
        }
        switch (String.valueOf(action)) {
            case "get_account_role_list": {
                JsonArray servers = new JsonArray();
                for (JsonObject role : db.where("roles", r -> s.account.equals(str(r, "account")))) {
                    JsonObject server = null;
                    for (JsonElement e : servers) {
                        if (num(e.getAsJsonObject(), "server_id") == num(role, "server_id")) {
                            server = e.getAsJsonObject();
                        }
                    }
                    if (server == null) {
                        server = new JsonObject();
                        server.addProperty("server_id", num(role, "server_id"));
                        server.addProperty("server_name", str(role, "server_name"));
                        server.add("role_list", new JsonArray());
                        servers.add(server);
                    }
                    JsonObject rd = new JsonObject();
                    rd.addProperty("id", num(role, "id"));
                    rd.addProperty("name", str(role, "name"));
                    rd.addProperty("level", num(role, "level"));
                    rd.addProperty("force", num(role, "force"));
                    server.getAsJsonArray("role_list").add(rd);
                }
                JsonObject out = new JsonObject();
                out.add("server_list", servers);
                app(conn, "result_get_account_role_list", out);
                return;
            }
            case "login_role": {
                JsonObject role = role(num(d, "role_id"), num(d, "server_id"));
                boolean mine = role != null && s.account.equals(str(role, "account"));
                if (mine) {
                    s.roleId = num(role, "id");
                    s.serverId = num(role, "server_id");
                    s.roleName = str(role, "name");
                }
                app(conn, "result_login_role", retcode(mine ? 1 : 2));
                return;
            }
            case "logout_role":
                s.roleId = 0;
                app(conn, "result_logout_role", retcode(1));
                return;
            case "logout_account":
                s.account = null;
                app(conn, "result_logout_account", new JsonObject());
                return;
            case "get_role_fellow_list":
                for (JsonObject f : db.where("friends", f -> num(f, "owner_roleid") == num(d, "role_id"))) {
                    JsonObject info = Store.copy(f);
                    info.remove("owner_roleid");
                    info.addProperty("apponline", online("app", num(f, "roleid")) ? 1 : 0);
                    info.addProperty("clientonline", num(f, "clientonline"));
                    app(conn, "add_friend", info);
                }
                return;
            case "get_tong_base_info": {
                JsonObject role = role(num(d, "role_id"), -1);
                JsonObject tong = role == null ? null : db.find("tongs", "id", str(role, "tong_id"));
                JsonObject out = tong == null ? new JsonObject() : Store.copy(tong);
                if (tong == null) {
                    out.addProperty("id", 0);
                    out.addProperty("name", "");
                    out.addProperty("channelid", 0);
                    out.addProperty("serverid", role == null ? 0 : num(role, "server_id"));
                }
                app(conn, "sync_tong", out);
                return;
            }
            default:
                app(conn, "result_" + action, retcode(1025));
        }
    }

    private static void app(WebSocket conn, String action, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("action", action);
        o.add("data", data);
        conn.send(o.toString());
    }

    private static JsonObject retcode(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("retcode", code);
        return o;
    }

    private JsonObject role(long id, long server) {
        for (JsonObject r : db.where("roles", r -> num(r, "id") == id && (server < 0 || num(r, "server_id") == server))) {
            return r;
        }
        return null;
    }

    private boolean online(String kind, long roleId) {
        for (WebSocket c : getConnections()) {
            Session s = c.getAttachment();
            if (s != null && kind.equals(s.kind) && s.roleId == roleId && (s.account != null)) {
                return true;
            }
        }
        return false;
    }

    // ---- IMServer ----

    private void imServer(WebSocket conn, Session s, JsonObject m) {
        String action = String.valueOf(str(m, "action"));
        long seq = num(m, "seqid");
        JsonObject d = m.has("data") && m.get("data").isJsonObject() ? m.getAsJsonObject("data") : new JsonObject();
        if (action.equals("handshake")) {
            JsonObject out = retcode(1);
            String seed = UUID.randomUUID().toString().replace("-", "");
            out.addProperty("seed", seed);
            JsonObject o = new JsonObject();
            o.addProperty("action", "handshake");
            o.addProperty("seqid", seq);
            o.add("data", out);
            conn.send(o.toString()); // the handshake answer is the last plain frame
            s.seed = seed;
            s.game = str(d, "game");
            return;
        }
        if (s.seed == null) {
            conn.close(1002, "handshake first");
            return;
        }
        switch (action) {
            case "login_member": {
                String account = String.valueOf(str(d, "account"));
                JsonObject role = role(num(d, "roleid"), num(d, "serverid"));
                boolean ok = Store.token(account, "im").equals(str(d, "guid")) && role != null && account.equals(str(role, "account"));
                if (ok) {
                    s.account = account;
                    s.roleId = num(role, "id");
                    s.serverId = num(role, "server_id");
                    s.roleName = str(role, "name");
                    s.game = str(d, "game");
                }
                result(conn, s, action, seq, retcode(ok ? 1 : 2));
                return;
            }
            case "ping":
                result(conn, s, action, seq, retcode(1));
                return;
            default:
        }
        if (s.account == null) {
            result(conn, s, action, seq, retcode(3));
            return;
        }
        JsonArray msg = d.has("msg") && d.get("msg").isJsonArray() ? d.getAsJsonArray("msg") : null;
        if (msg == null || msg.size() == 0) {
            result(conn, s, action, seq, retcode(1025));
            return;
        }
        JsonObject stored = new JsonObject();
        stored.addProperty("from_roleid", s.roleId);
        stored.addProperty("action", action);
        stored.add("data", d);
        stored.addProperty("time", System.currentTimeMillis());
        db.add("chat_messages", "msgid", stored);
        JsonObject out = new JsonObject();
        out.addProperty("channelid", 0);
        out.addProperty("msgid", num(stored, "msgid"));
        out.addProperty("game", s.game);
        out.addProperty("name", s.roleName);
        out.addProperty("serverid", s.serverId);
        out.add("msg", msg);
        switch (action) {
            case "chat_by_channel": {
                long channel = num(d, "channelid");
                JsonObject tong = db.find("tongs", "channelid", channel);
                if (tong == null) {
                    result(conn, s, action, seq, retcode(1032));
                    return;
                }
                out.addProperty("channelid", channel);
                for (WebSocket c : getConnections()) {
                    Session o = c.getAttachment();
                    JsonObject r = o == null || o.account == null || o == s ? null : role(o.roleId, o.serverId);
                    if (r != null && "im".equals(o.kind) && str(tong, "id").equals(str(r, "tong_id"))) {
                        push(c, o, out);
                    }
                }
                JsonObject ok = retcode(1);
                ok.addProperty("channelid", channel);
                result(conn, s, action, seq, ok);
                return;
            }
            case "chat_by_id":
            case "chat_by_name": {
                JsonObject target = null;
                for (JsonObject r : db.where("roles", r -> num(r, "server_id") == num(d, "dstserverid"))) {
                    if (action.equals("chat_by_id") ? num(r, "id") == num(d, "dstroleid") : String.valueOf(str(r, "name")).equals(str(d, "dstrolename"))) {
                        target = r;
                    }
                }
                if (target == null) {
                    result(conn, s, action, seq, retcode(1033));
                    return;
                }
                stored.addProperty("to_roleid", num(target, "id"));
                for (WebSocket c : getConnections()) {
                    Session o = c.getAttachment();
                    if (o != null && "im".equals(o.kind) && o.account != null && o.roleId == num(target, "id")) {
                        push(c, o, out);
                    }
                }
                result(conn, s, action, seq, retcode(1));
                return;
            }
            default:
                result(conn, s, action, seq, retcode(1025));
        }
    }

    /** The answer to a request: {"reqaction": action, "action": "result", "seqid": n, "data": ...}. */
    private void result(WebSocket conn, Session s, String action, long seq, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("reqaction", action);
        o.addProperty("action", "result");
        o.addProperty("seqid", seq);
        o.add("data", data);
        send(conn, s, o);
    }

    /** A message passed on from another player: action chat_by_channel with seqid 0. */
    private void push(WebSocket conn, Session s, JsonObject msg) {
        JsonObject o = new JsonObject();
        o.addProperty("action", "chat_by_channel");
        o.addProperty("seqid", 0);
        o.add("data", msg);
        send(conn, s, o);
    }

    private static void send(WebSocket conn, Session s, JsonObject o) {
        try {
            byte[] json = o.toString().getBytes(StandardCharsets.UTF_8);
            conn.send(des(Cipher.ENCRYPT_MODE, s.seed, Zstd.compress(json)));
        } catch (Exception e) {
            conn.close(1011, "encode failed");
        }
    }

    static byte[] des(int mode, String seed, byte[] data) throws Exception {
        byte[] key = Store.sha(seed).substring(0, 24).getBytes(StandardCharsets.US_ASCII);
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "DESede"));
        return c.doFinal(data);
    }
}
