/*
 * Turns push-notification clicks into activity launches. START_APP_FLAG opens WelcomeActivity as a
 * launcher entry. GO_TO_PAGE_FLAG hands the MessageInfo to SNSMessageUtil when MainActivity is
 * active; otherwise it starts MainActivity, or the package's launch activity, with the info
 * attached. After a page dispatch, a logged-in user's message id is reported through PushData, and
 * a successful reply posts EventNotification(1) on the default EventBus.
 */
package com.telratec.m.xiaomi.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.telratec.m.activity.MainActivity;
import com.telratec.m.activity.WelcomeActivity;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.data.PushData;
import com.telratec.m.event.EventNotification;
import com.telratec.m.model.MessageInfo;
import com.telratec.m.net.listener.BaseModel;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.AppUtils;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.SNSMessageUtil;

import de.greenrobot.event.EventBus;

/**
 * 处理推送跳转
 *
 */
public class PushHandler extends Handler {

    /**
     * Used for every startActivity call. It need not be an Activity, which is why each launch sets
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;
    /**
     * 启动APP
     */
    public static final int START_APP_FLAG = 1;
    /**
     * 跳转页面
     */
    public static final int GO_TO_PAGE_FLAG = 2;

    public PushHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        Intent intent = new Intent();
        switch (msg.what) {
            case START_APP_FLAG: // 启动APP

                intent.setClass(context, WelcomeActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK lets a non-Activity context start the activity; together with
                // RESET_TASK_IF_NEEDED, ACTION_MAIN and CATEGORY_LAUNCHER, this mirrors how the
                // launcher opens the app.
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                break;
            case GO_TO_PAGE_FLAG: // 跳转页面
                MessageInfo msgInfo = (MessageInfo) msg.obj;
                // A null obj, as sent for pass-through content that failed to parse, skips both
                // the launch and the status report.
                if (msgInfo != null){
                    if (MainActivity.isActive){
                        LogUtils.d("MainActivity is running");
                        SNSMessageUtil.dispatchEvent(context,msgInfo);
                    }else {
                        Bundle bd = new Bundle();
                        // The MessageInfo travels as a Serializable inside a Bundle under
                        // "message", and that Bundle is stored in the intent extra "message_info",
                        // so the receiving activity must unwrap both keys.
                        bd.putSerializable("message",msgInfo);
                        if (AppUtils.isAppAlive(context)){
                            LogUtils.d("app is running");
                            intent.setClass(context,MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("message_info", bd);
                            context.startActivity(intent);
                        }else {
                            LogUtils.d("app is not running");
                            Intent fintent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                            fintent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                            fintent.putExtra("message_info",bd);
                            context.startActivity(fintent);
                        }
                    }
                    // Runs after whichever of the three dispatch paths was taken, and only for a
                    // logged-in account with a non-empty message id.
                    if (AccountHelper.isLogin() && !TextUtils.isEmpty(msgInfo.getMessageId())){
                        PushData.updateMessageStatus(1,
                                BaseModel.class,
                                AccountHelper.getAccount(),
                                msgInfo.getMessageId(),
                                mNetResponseListener);
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * onSuccess reacts only to request id 1, posting EventNotification(1); cached and failed
     * responses are ignored.
     */
    private NetResponseListener mNetResponseListener = new NetResponseListener() {
        @Override
        public void onSuccess(int requestId, Object response) {
            switch (requestId){
                case 1:
                    EventBus.getDefault().post(new EventNotification(1));
                    break;
            }
        }

        @Override
        public void onCache(int requestId, String result) {

        }

        @Override
        public void onError(int requestId, XSJNetError error) {

        }
    };
}
