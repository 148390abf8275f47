// Stand-in for Xiaomi push's PushMessageReceiver (com.xiaomi.mipush.sdk). The app's subclass is declared in
// the manifest for ACTION_RECEIVE_MESSAGE; this receiver takes such a broadcast (EXTRA_TYPE and a
// MiPushMessage or MiPushCommandMessage in EXTRA_MESSAGE) and calls the matching callback. MiPushClient
// sends command results this way; a pushed message arrives the same way from whoever delivers it.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_TYPE = "message_type";
    public static final String EXTRA_MESSAGE = "message";

    public static final int TYPE_PASS_THROUGH = 1;
    public static final int TYPE_NOTIFICATION_ARRIVED = 2;
    public static final int TYPE_NOTIFICATION_CLICKED = 3;
    public static final int TYPE_MESSAGE = 4;
    public static final int TYPE_COMMAND_RESULT = 5;

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable message = intent.getSerializableExtra(EXTRA_MESSAGE);
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        if (message instanceof MiPushCommandMessage) {
            onCommandResult(context, (MiPushCommandMessage) message);
        } else if (message instanceof MiPushMessage) {
            MiPushMessage m = (MiPushMessage) message;
            switch (type) {
                case TYPE_PASS_THROUGH:
                    onReceivePassThroughMessage(context, m);
                    break;
                case TYPE_NOTIFICATION_ARRIVED:
                    onNotificationMessageArrived(context, m);
                    break;
                case TYPE_NOTIFICATION_CLICKED:
                    onNotificationMessageClicked(context, m);
                    break;
                default:
                    onReceiveMessage(context, m);
                    break;
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
