/*
 * Receives MiPush callbacks and keeps the latest content, topic, alias, registration id and time
 * window in instance fields. Arrival and pass-through callbacks only record and log. A
 * notification click parses the JSON content into a MessageInfo and posts a START_APP_FLAG or
 * GO_TO_PAGE_FLAG message, both defined by PushHandler, to the handler from
 * MApplication.getHandler(). Command results update the stored fields only when the result code is
 * zero, and a successful register subscribes to topic "2002".
 */
package com.telratec.m.xiaomi.push;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.telratec.m.app.MApplication;
import com.telratec.m.model.MessageInfo;
import com.telratec.m.utils.LogUtils;

import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {
    private String mRegId;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mStartTime;
    private String mEndTime;
    private String mTitle;
    private String mDescription;
    private int mPassThrough;
    private Context mContext;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        LogUtils.d("onReceivePassThroughMessage:" + mMessage);
        // A non-empty topic wins. The alias is stored only when the topic is empty, and a message
        // with neither leaves both fields as they were.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        mContext = context;
        mMessage = message.getContent();
        mTopic = message.getTopic();
        mAlias = message.getAlias();
        mTitle = message.getTitle();
        mDescription = message.getDescription();
        mPassThrough = message.getPassThrough();
        Log.d("xsj", "mTopic:" + mTopic + " mAlias:" + mAlias + " mTitle:" + mTitle + " mDescription:" + message.getDescription() + " mMessage:" + mMessage + " mPassThrough:" + mPassThrough);
        MessageInfo messageInfo = null;
        // A notification with null or empty content skips parsing and leaves messageInfo null.
        if (!TextUtils.isEmpty(mMessage)) {
            Gson gson = new Gson();
            try {
                // A parse failure is printed and swallowed, so messageInfo stays null and the
                // branch below treats it like empty content.
                messageInfo = gson.fromJson(mMessage, MessageInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Handler mHandler = MApplication.getHandler();
        // With no handler available, the click is dropped without launching anything.
        if (mHandler != null) {
            // Only a non-pass-through message (mPassThrough 0) with no usable content just starts
            // the app. Every other case goes to the page, so a pass-through message whose content
            // failed to parse sends GO_TO_PAGE_FLAG with a null obj, which PushHandler's page
            // branch ignores.
            if ((mPassThrough == 0) && (TextUtils.isEmpty(mMessage) || messageInfo == null)) {
                Message sendMsg = mHandler.obtainMessage();
                sendMsg.what = PushHandler.START_APP_FLAG;
                mHandler.sendMessage(sendMsg);
            } else {
                Message sendMsg = mHandler.obtainMessage();
                sendMsg.what = PushHandler.GO_TO_PAGE_FLAG;
                sendMsg.obj = messageInfo;
                mHandler.sendMessage(sendMsg);
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        LogUtils.d("onNotificationMessageArrived:" + mMessage);
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        Log.d("xsj", "onReceiveMessage:" + message.toString());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing or short argument lists yield null instead of throwing; for arguments ["a"],
        // cmdArg1 is "a" and cmdArg2 is null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        if ("register".equals(command)) {
            // Each branch updates its field only on result code 0; any other code leaves earlier
            // values in place.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                MiPushClient.subscribe(context, "2002", null);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            // The first argument is kept as the start time and the second as the end time.
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }

    }
}
