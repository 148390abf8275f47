// The stand-in server's data: the seed JSON (standin-seed.json) held in memory as named lists of objects, to
// which everything the app posts is added; later reads come from the same lists.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

final class Store {

    private final JsonObject db;

    Store(Reader seed) {
        db = JsonParser.parseReader(seed).getAsJsonObject();
    }

    synchronized JsonArray list(String kind) {
        JsonElement e = db.get(kind);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            db.add(kind, e);
        }
        return e.getAsJsonArray();
    }

    /** A top-level object of the seed (config, versions, banner...), or an empty one. */
    synchronized JsonObject obj(String name) {
        JsonElement e = db.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    synchronized List<JsonObject> where(String kind, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(kind)) {
            if (p.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    synchronized JsonObject find(String kind, String key, Object value) {
        String v = String.valueOf(value);
        for (JsonElement e : list(kind)) {
            if (v.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    synchronized int count(String kind, Predicate<JsonObject> p) {
        return where(kind, p).size();
    }

    /** Adds o to kind; when idKey is given, o gets the next free number under it. */
    synchronized JsonObject add(String kind, String idKey, JsonObject o) {
        if (idKey != null) {
            o.addProperty(idKey, nextId(kind, idKey));
        }
        list(kind).add(o);
        return o;
    }

    synchronized int nextId(String kind, String idKey) {
        int max = 0;
        for (JsonElement e : list(kind)) {
            max = Math.max(max, num(e.getAsJsonObject(), idKey));
        }
        return max + 1;
    }

    synchronized int remove(String kind, Predicate<JsonObject> p) {
        JsonArray a = list(kind);
        int n = 0;
        for (int i = a.size() - 1; i >= 0; i--) {
            if (p.test(a.get(i).getAsJsonObject())) {
                a.remove(i);
                n++;
            }
        }
        return n;
    }

    // ---- accounts and tokens: a token is derived from the account, so it survives a restart ----

    static String token(String account, String use) {
        return use + sha(account + "|" + use + "|stand-in").substring(0, 32);
    }

    /** The account that holds this login token (use "tk") or chat token (use "im"), or null. */
    synchronized JsonObject accountByToken(String token, String use) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (JsonObject a : where("accounts", x -> true)) {
            if (token.equals(token(str(a, "account"), use))) {
                return a;
            }
        }
        return null;
    }

    static String sha(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- field access tolerant of numbers given as strings and the reverse ----

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String k) {
        try {
            return (int) Double.parseDouble(str(o, k));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static JsonObject copy(JsonObject o) {
        return o == null ? null : o.deepCopy();
    }
}
