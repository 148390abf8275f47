// Stand-in for Xiaomi push's MiPushClient (com.xiaomi.mipush.sdk). There is no push service: registration,
// aliases and topics are kept on the device (SharedPreferences), and each command's result goes to the app's
// PushMessageReceiver as a broadcast. The registration id is derived from the app id, key and package;
// commands before registerPush fail with a non-zero result code.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscibe-topic";
    public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

    private static final String PREFS = "mipush_client";
    private static final String KEY_REG_ID = "reg_id";
    private static final String KEY_ALIASES = "aliases";
    private static final String KEY_TOPICS = "topics";
    private static final String KEY_NOTIFICATION_TYPE = "notification_type";
    private static final long ERROR_NOT_REGISTERED = 70000001L;

    /**
     * The id depends only on the app id, key and package, so every device running the same app
     * gets the same one, whereas the push service issues a separate id for each device.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        Context app = context.getApplicationContext();
        String seed = appId + ":" + appKey + ":" + app.getPackageName();
        String regId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
        prefs(app).edit().putString(KEY_REG_ID, regId).apply();
        sendResult(app, COMMAND_REGISTER, Collections.singletonList(regId), 0L, null);
    }

    public static String getRegId(Context context) {
        return prefs(context).getString(KEY_REG_ID, null);
    }

    /**
     * The type is only stored and never applied, since no notifications are shown, whereas the SDK
     * uses it for the notifications it posts.
     */
    public static void setLocalNotificationType(Context context, int notifyType) {
        prefs(context).edit().putInt(KEY_NOTIFICATION_TYPE, notifyType).apply();
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<>(prefs(context).getStringSet(KEY_ALIASES, Collections.<String>emptySet()));
    }

    public static void setAlias(Context context, String alias, String category) {
        changeSet(context, KEY_ALIASES, alias, true, COMMAND_SET_ALIAS);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        changeSet(context, KEY_ALIASES, alias, false, COMMAND_UNSET_ALIAS);
    }

    public static void subscribe(Context context, String topic, String category) {
        changeSet(context, KEY_TOPICS, topic, true, COMMAND_SUBSCRIBE_TOPIC);
    }

    private static void changeSet(Context context, String key, String value, boolean add, String command) {
        Context app = context.getApplicationContext();
        SharedPreferences prefs = prefs(app);
        if (prefs.getString(KEY_REG_ID, null) == null || value == null || value.isEmpty()) {
            sendResult(app, command, Collections.singletonList(value), ERROR_NOT_REGISTERED,
                    value == null || value.isEmpty() ? "empty argument" : "not registered");
            return;
        }
        Set<String> set = new HashSet<>(prefs.getStringSet(key, Collections.<String>emptySet()));
        if (add) {
            set.add(value);
        } else {
            set.remove(value);
        }
        prefs.edit().putStringSet(key, set).apply();
        sendResult(app, command, Collections.singletonList(value), 0L, null);
    }

    private static void sendResult(Context app, String command, List<String> args, long resultCode, String reason) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(app.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_COMMAND_RESULT);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushCommandMessage(command, args, resultCode, reason));
        app.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
